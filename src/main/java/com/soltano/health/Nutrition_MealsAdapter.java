/*
 * Binds Nutrition_GroupListItem meals to rows that show the title, the nutrition_serves text
 * followed by a fixed 1, and a Nutrition_Panel filled from the meal. The meal id is stored as a
 * string in the delete button's tag. That id is sent to the mealsCallback set through setCallback,
 * either for deletion or to show the meal. A long press toggles the delete button unless
 * setDeletable(false) was called, and a tap while the button shows only hides it.
 */
package com.soltano.health;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

@SuppressLint("ParserError")
public class Nutrition_MealsAdapter extends
		ArrayAdapter<Nutrition_GroupListItem> implements View.OnTouchListener {

	private mealsCallback callback;
	private ArrayList<Nutrition_GroupListItem> data = new ArrayList<Nutrition_GroupListItem>();
	private float downX, upX;
	private int fontAdjust = 0, paddingAdjust = 0;
	Context context;
	static final int MIN_DISTANCE = 100;
	private boolean canDelete = true;

	public Nutrition_MealsAdapter(Context context,
			ArrayList<Nutrition_GroupListItem> ls) {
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

	public void update(ArrayList<Nutrition_GroupListItem> ls) {
		// Unlike the detail adapter there is no null check, so a null ls throws after data is
		// already cleared. data is the constructor's list, shared with the superclass, so the
		// caller's list changes too.
		data.clear();
		data.addAll(ls);
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater
					.inflate(R.layout.list_nutrition_meal, parent, false);
		}
		try {
			TextView t = (TextView) rowView.findViewById(R.id.meal_title);
			TextView s = (TextView) rowView.findViewById(R.id.meal_serving);
			final Nutrition_Panel p = (Nutrition_Panel) rowView
					.findViewById(R.id.meal_panel);

			// The count shown is the literal 1, whatever quantity the meal holds.
			s.setText(context.getResources().getString(R.string.nutrition_serves) + " " + "1");
			t.setText(data.get(position).getTitle());
			p.updateFromItem(data.get(position));
			p.turnOffClickers();
			p.setClickers(new View.OnClickListener() {
				public void onClick(View v) {
					callback.showPressed(p.getTag().toString());
				}
			});

			final TextView deleteButton = (TextView) rowView
					.findViewById(R.id.meal_delete);
			// set up delete button
			deleteButton.setVisibility(View.GONE);
			// Reset on every bind, so a recycled row reports the meal now at this position.
			deleteButton.setTag(String.valueOf(data.get(position).getId()));
			p.tag(String.valueOf(data.get(position).getId()));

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
					// Returning true consumes the long press, so the row's tap handler does not
					// also fire.
					return true;
				}
			});

			rowView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (deleteButton.getVisibility() == View.GONE) {
						callback.showPressed(deleteButton.getTag().toString());
					} else {
						deleteButton.setVisibility(View.GONE);
					}
				}
			});
		} catch (Exception e) {
			// Any binding failure is printed and the row is returned as far as it got.
			e.printStackTrace();
		}
		return rowView;
	}

	// callback
	public interface mealsCallback {
		public void deletePressed(String tag);

		public void showPressed(String tag);
	}

	public void setCallback(mealsCallback callback) {
		this.callback = callback;
	}

	/**
	 * Returns false, leaving touch events unconsumed.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
