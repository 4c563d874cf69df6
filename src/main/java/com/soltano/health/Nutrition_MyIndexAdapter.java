/*
 * Feeds an expandable list whose groups are the strings in parentLevels and whose children are the
 * food lists stored in itemCollection under each of those strings. Group rows show the label and
 * tag an add button with the 1-based group number. Child rows show a food's title and its amount,
 * either the multiplier alone or quantity times multiplier. A tap on a child finds the food again
 * by unid across all groups and sends it to the nutritionCallback with its isGroup value, group
 * number and multiplier. A long press toggles a delete button that reports the food id.
 */
package com.soltano.health;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("ParserError")
public class Nutrition_MyIndexAdapter extends BaseExpandableListAdapter
		implements View.OnTouchListener {

	private nutritionCallback callback;
	private Activity context;
	private Map<String, ArrayList<Nutrition_FoodListItem>> itemCollection;
	private List<String> parentLevels;
	private float downX, upX;
	static final int MIN_DISTANCE = 50;

	public Nutrition_MyIndexAdapter(Activity context,
			List<String> parentLevels,
			Map<String, ArrayList<Nutrition_FoodListItem>> ic) {
		this.context = context;
		this.itemCollection = ic;
		this.parentLevels = parentLevels;
	}

	/**
	 * Throws NullPointerException when a group label has no list in the map; getChildrenCount
	 * reports 0 for such a group, so the list does not ask for its children.
	 */
	public Nutrition_FoodListItem getChild(int groupPosition, int childPosition) {
		return itemCollection.get(parentLevels.get(groupPosition)).get(
				childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		Nutrition_FoodListItem nli = getChild(groupPosition, childPosition);

		String title = getChild(groupPosition, childPosition).getTitle();
		float servingQ = getChild(groupPosition, childPosition).getQuantity();
		float multiplier = getChild(groupPosition, childPosition)
				.getMultiplier();
		String serving = getChild(groupPosition, childPosition).getServing();

		// group type 2 shows the multiplier alone
		float tot = 0.0f;
		// Quantity 2 and multiplier 1.5 give 3; with isGroup() equal to 2 the same values give
		// 1.5.
		if (nli.isGroup() == 2) {
			tot = multiplier;
		} else {
			tot = servingQ * multiplier;
		}

		// Inflating with a null parent means the list's layout parameters are not applied to the
		// row's root.
		LayoutInflater inflater = context.getLayoutInflater();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_nutrition_child, null);
		}

		// With no serving name, tot above 1 takes the nutrition_servings string and anything else
		// takes nutrition_serving, so tot of 1.0 or 0.5 uses nutrition_serving.
		if (serving.equals("")) {
			if (tot > 1.0f) {
				serving = context.getResources().getString(
						R.string.nutrition_servings);
			} else {
				serving = context.getResources().getString(
						R.string.nutrition_serving);
			}
		}

		final TextView deleteButton = (TextView) convertView
				.findViewById(R.id.nutrition_delete);

		// set up delete button
		deleteButton.setVisibility(View.GONE);
		deleteButton.setTag(String.valueOf(nli.getId()));

		// title
		final TextView tv = (TextView) convertView
				.findViewById(R.id.nutrition_title);
		// The delete button carries getId() while the title carries getUnid(), so deletion reports
		// the id and a tap looks the item up by unid.
		tv.setTag(nli.getUnid());
		tv.setText(title);

		final TextView serve = (TextView) convertView
				.findViewById(R.id.nutrition_serving);
		serve.setText(AADEUtil.DoubleToFraction(tot) + " "
				+ AADEUtil.moreToQuantity(serving, tot));
		// Parsed back with Integer.valueOf when the row is tapped.
		serve.setTag(nli.isGroup());

		final ImageView chevron = (ImageView) convertView
				.findViewById(R.id.nutrition_chevron);
		// 1-based group number, the same value getGroupView puts on the add button.
		chevron.setTag(groupPosition + 1);

		// set tag for multiplier
		final LinearLayout mx = (LinearLayout) convertView
				.findViewById(R.id.nutrition_title_wrapper);
		// Reaches showPressed as Float text, so 1.5 arrives as "1.5".
		mx.setTag(multiplier);

		// delete longpressed
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				if (deleteButton.getVisibility() == View.GONE) {
					deleteButton.setVisibility(View.VISIBLE);
					deleteButton
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									deleteButton.setVisibility(View.GONE);
									callback.deletePressed(v.getTag()
											.toString());
								}
							});
				} else {
					deleteButton.setVisibility(View.GONE);
				}
				return true;
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (deleteButton.getVisibility() == View.GONE) {
					// The item is found again by unid rather than taken from the bind. If several
					// items share a unid, the first match across groups is passed, and null is
					// passed when none matches.
					Nutrition_FoodListItem nli = _getItemAt(Integer.valueOf(tv
							.getTag().toString()));
					callback.showPressed(
							tv.getTag().toString(),
							nli,
							Integer.valueOf(serve.getTag().toString()),
									chevron.getTag().toString(),
									mx.getTag().toString());
				} else {
					deleteButton.setVisibility(View.GONE);
				}
			}
		});
		return convertView;
	}

	/**
	 * Returns the first item with this unid across all groups, skipping a group whose list is
	 * missing from the map. Returns null when none matches.
	 */
	private Nutrition_FoodListItem _getItemAt(int id) {
		// Any exception during the scan is printed and the method returns null.
		try {
			for (int z = 0; z < parentLevels.size(); z++) {
				ArrayList<Nutrition_FoodListItem> inners = itemCollection
						.get(parentLevels.get(z));
				// A group with no list holds nothing to match.
				if (inners == null) continue;
				for (int i = 0; i < inners.size(); i++) {
					if (inners.get(i).getUnid() == id) {
						return inners.get(i);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void update(List<String> parentLevels,
			Map<String, ArrayList<Nutrition_FoodListItem>> ic) {
		// Both collections are kept by reference, not copied.
		this.itemCollection = ic;
		this.parentLevels = parentLevels;
		notifyDataSetChanged();
	}

	public int getChildrenCount(int groupPosition) {
		// A label missing from the map counts as no children, which keeps the list from calling
		// getChild for that group.
		return itemCollection.get(parentLevels.get(groupPosition))==null?0:itemCollection.get(parentLevels.get(groupPosition)).size();
	}

	public Object getGroup(int groupPosition) {
		return parentLevels.get(groupPosition);
	}

	public int getGroupCount() {
		return parentLevels.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String tod = (String) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_nutrition_parent,
					null);
		}

		TextView item = (TextView) convertView
				.findViewById(R.id.nutrition_tod);
		item.setText(tod);
		item.setTag(tod);

		final Button button = (Button) convertView
				.findViewById(R.id.nutrition_add);
		// Not focusable, so the button does not take the row's clicks and the group can still
		// expand.
		button.setFocusable(false);
		button.setTag(String.valueOf(groupPosition + 1));

		return convertView;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public boolean onTouch(View v, MotionEvent event) {
		// Returning true means any view using this as its touch listener consumes every touch
		// without acting on it.
		return true;
	}

	// callback
	public interface nutritionCallback {
		public void deletePressed(String tag);

		void showPressed(String tag, Nutrition_FoodListItem item, int servingQ, String chevronTag, String multiplierTag);
	}

	public void setCallback(nutritionCallback callback) {
		this.callback = callback;
	}
}
