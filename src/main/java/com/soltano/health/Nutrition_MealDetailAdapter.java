/*
 * Binds a list of Nutrition_FoodListItem entries to rows showing each food's title and its amount,
 * quantity times multiplier, with a serving unit. A long press toggles a delete button on the row.
 * A tap either hides that button or finds the food by the id kept in the button's tag and hands it
 * to the mealDetailsCallback. setCallback must be called before the user touches a row, since the
 * handlers call the callback without a null check.
 */
package com.soltano.health;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

@SuppressLint("ParserError")
public class Nutrition_MealDetailAdapter extends
		ArrayAdapter<Nutrition_FoodListItem> implements View.OnTouchListener {

	private mealDetailsCallback callback;
	private ArrayList<Nutrition_FoodListItem> data = new ArrayList<Nutrition_FoodListItem>();
	private float downX, upX;
	private int fontAdjust = 0, paddingAdjust = 0;
	Context context;
	static final int MIN_DISTANCE = 50;
	private boolean canDelete = true;

	public Nutrition_MealDetailAdapter(Context context,
			ArrayList<Nutrition_FoodListItem> ls) {
		super(context, R.layout.list_information, ls);
		this.context = context;
		data = ls;

		// override for screen size
		if (AADEHealth.screenHeight >= 800 && AADEHealth.screenHeight < 1280) {
			paddingAdjust = 16;
		}
		if (AADEHealth.screenHeight >= 1280) {
			paddingAdjust = 24;
		}
	}

	public void setDeletable(boolean d) {
		canDelete = d;
	}

	public void update(ArrayList<Nutrition_FoodListItem> ls) {
		// data is the same list passed to the constructor and to the superclass, so this refills
		// the caller's list too. Passing that very list empties it before the copy, leaving no
		// rows, and a null ls just clears.
		data.clear();
		if (ls != null) {
			data.addAll(ls);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater
					.inflate(R.layout.list_nutrition_child, parent, false);
		}
		// A failure while binding, such as a null serving string, is printed and the row is
		// returned as far as it was filled.
		try {
			TextView t = (TextView) rowView.findViewById(R.id.nutrition_title);
			TextView s = (TextView) rowView
					.findViewById(R.id.nutrition_serving);
			t.setText(Html.fromHtml(data.get(position).getTitle()).toString());
			// set serving attribute
			String serving = data.get(position).getServing();
			if (serving.equals("")) {
				serving = "Serving";
			}

			// Quantity 2 with multiplier 0.5 gives 1.0, which AADEUtil.pNumber formats before the
			// unit text.
			float mux = data.get(position).getQuantity()
					* data.get(position).getMultiplier();
			s.setText(AADEUtil.pNumber(mux) + " "
					+ AADEUtil.moreToQuantity(serving, mux));

			final TextView deleteButton = (TextView) rowView
					.findViewById(R.id.nutrition_delete);
			// set up delete button
			deleteButton.setVisibility(View.GONE);
			// The tag is reset on each bind, so a recycled row reports its current food's id to
			// both the delete and the tap handlers.
			deleteButton.setTag(String.valueOf(data.get(position).getId()));

			// Returning true consumes the long press so no tap follows; after setDeletable(false)
			// a long press can only hide a button that is already visible.
			rowView.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					if (deleteButton.getVisibility() == View.GONE) {
						if (canDelete) {
							deleteButton.setVisibility(View.VISIBLE);
							deleteButton
									.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											deleteButton
													.setVisibility(View.GONE);
											callback.deletePressed(v.getTag()
													.toString());
										}
									});
						}
					} else {
						deleteButton.setVisibility(View.GONE);
					}
					return true;
				}
			});

			rowView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (deleteButton.getVisibility() == View.GONE) {
						// If no food has that id, showPressed receives null.
						Nutrition_FoodListItem n = _getFLI(Integer
								.valueOf(deleteButton.getTag().toString()));
						callback.showPressed(deleteButton.getTag().toString(),
								n);
					} else {
						deleteButton.setVisibility(View.GONE);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowView;
	}

	// private
	private Nutrition_FoodListItem _getFLI(int id) {
		// Linear scan in list order; the first id match wins.
		Nutrition_FoodListItem item;
		for (int x = 0; x < data.size(); x++) {
			item = data.get(x);
			if (item.getId() == id) {
				return item;
			}
		}
		return null;
	}

	// callback
	public interface mealDetailsCallback {
		public void deletePressed(String tag);

		public void showPressed(String tag, Nutrition_FoodListItem n);
	}

	public void setCallback(mealDetailsCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
