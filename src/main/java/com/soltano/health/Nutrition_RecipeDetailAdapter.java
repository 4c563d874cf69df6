/*
 * Feeds food items to a list as rows showing a decoded title, a scaled serving line and a delete
 * button that a long press reveals. The adapter keeps the same list object it hands to
 * ArrayAdapter, so update refills it in place. Row taps and delete presses report the item's id as
 * a string through the callback, which has to be set before the first tap.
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

/**
 * The <code>Nutrition_RecipeDetailAdapter</code> class is a custom adapter for <code>ListView</code> views.
 * 
 */
@SuppressLint("ParserError")
public class Nutrition_RecipeDetailAdapter extends ArrayAdapter<Nutrition_FoodListItem> implements View.OnTouchListener {
	// Callback interface to alert parent activity
	public interface recipeDetailsCallback {
		public void deletePressed(String tag);
		public void showPressed(String tag);
	}
	
	private float downX;
	private float upX;
	private int fontAdjust, paddingAdjust;

	private ArrayList<Nutrition_FoodListItem> data = new ArrayList<Nutrition_FoodListItem>();
	private recipeDetailsCallback callback;
	
	Context context;
 
	final static int MIN_DISTANCE = 50;
	
	private boolean canDelete;
	
	public Nutrition_RecipeDetailAdapter(Context context, ArrayList<Nutrition_FoodListItem> ls) {
		super(context, R.layout.list_information, ls);
		this.context = context;
		this.fontAdjust = 0;
		this.paddingAdjust = 0;
		this.canDelete = true;
		this.data = ls;
		
		// Extra padding depends on screen height: heights from 800 to 1279 add 16, heights of 1280
		// or more add 24, and lower heights add nothing. A height of 1024 gives 16.
		if(AADEHealth.screenHeight >= 800 && AADEHealth.screenHeight < 1280)
			this.paddingAdjust += 16;
		if(AADEHealth.screenHeight >= 1280)
			this.paddingAdjust += 24;
	}

	public void setDeletable(boolean d) {
		this.canDelete = d;
	}
	
	public void update(ArrayList<Nutrition_FoodListItem> ls) {
		// Clears before adding so the list holds only the new items; a null argument leaves it
		// empty.
		data.clear();
		if(ls != null)
			data.addAll(ls);
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// Each text, tag and listener is set again below, so a recycled row shows only this
		// position's item.
		if(rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.list_nutrition_child, parent, false);
		}

		try {
			final TextView t = (TextView) rowView.findViewById(R.id.nutrition_title);
			final TextView s = (TextView) rowView.findViewById(R.id.nutrition_serving);
			
			// fromHtml turns markup and entities in the title into plain text, e.g. "&amp;"
			// becomes "&".
			t.setText(Html.fromHtml(data.get(position).getTitle()).toString());
			
			float servingQ = data.get(position).getQuantity();
			float multiplier = data.get(position).getMultiplier();
			
			String serving = data.get(position).getServing();
			// The shown amount is quantity times multiplier. For example, 0.5 with a multiplier of
			// 3 gives 1.5, which is passed to DoubleToFraction and, together with the serving
			// text, to moreToQuantity.
			float tox = servingQ * multiplier;
			s.setText(AADEUtil.DoubleToFraction(tox) + " " + AADEUtil.moreToQuantity(serving, tox));
			
			final TextView deleteButton = (TextView) rowView.findViewById(R.id.nutrition_delete);
			// Hidden on every bind, because a recycled row may still show the button from another
			// item.
			deleteButton.setVisibility(View.GONE);
			// This tag holds the item id, and both callbacks read it from the button.
			deleteButton.setTag(String.valueOf(data.get(position).getId()));
			
			rowView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Toggles the button: a hidden one is shown only if deletion is allowed, and a
					// shown one is hidden. Returning true consumes the press, so no click follows
					// it.
					if(deleteButton.getVisibility() == View.GONE) {
						if(canDelete) {
							// Set the delete button to visible
							deleteButton.setVisibility(View.VISIBLE);
							
							deleteButton.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Set the delete button to hidden
									deleteButton.setVisibility(View.GONE);
									
									// Alert the object's unique identifier to the parent activity so it knows what instance to delete
									callback.deletePressed(v.getTag().toString());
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
				
				@Override
				public void onClick(View v) { 
					// While the button is showing, a tap only hides it instead of opening the
					// item.
					if(deleteButton.getVisibility() == View.GONE) {
						callback.showPressed(deleteButton.getTag().toString());
					} else {
						deleteButton.setVisibility(View.GONE);
					}
				}
			});
		} catch(Exception e) {
			// Any error while binding is printed, and the row is returned as far as it got filled.
			e.printStackTrace();
		}

		return rowView;
	}
	
	/**
	 * Sets the <code>callback</code> object to alert when these events are fired
	 * @param callback The callback object to alert
	 * @see recipeDetailsCallback
	 */
	public void setCallback(recipeDetailsCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
