/*
 * Feeds group items to a list as rows with a title, a serves count, a nutrition panel and a delete
 * button revealed by a long press. clear and update replace the contents of the list shared with
 * ArrayAdapter, while pageUpdate appends to it. Binding a row runs makeOne and changePortion on
 * the stored item, then loads the panel from it. Taps and deletes report the item's id as a string
 * through the callback.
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

/**
 * The <code>Nutrition_RecipesAdapter</code> class is a custom adapter for <code>ListView</code> views.
 * 
 */
@SuppressLint("ParserError")
public class Nutrition_RecipesAdapter extends ArrayAdapter<Nutrition_GroupListItem> implements View.OnTouchListener {
	// Callback interface to alert parent activity
	public interface recipesCallback {
		public void deletePressed(String tag);
		public void showPressed(String tag);
	}
	
	private float downX;
	private float upX;
	private int fontAdjust, paddingAdjust;
	
	private recipesCallback callback;
	
	private boolean canDelete;
	
	private ArrayList<Nutrition_GroupListItem> data = new ArrayList<Nutrition_GroupListItem>();
	
	Context context;
 
	final static int MIN_DISTANCE = 100;
	
	public Nutrition_RecipesAdapter(Context context, ArrayList<Nutrition_GroupListItem> ls) {
		super(context, R.layout.list_information, ls);
		this.context = context;
		this.fontAdjust = 0;
		this.paddingAdjust = 0;
		this.canDelete = true;
		this.data = ls;
		
		if(AADEHealth.screenHeight >= 800 && AADEHealth.screenHeight < 1280)
			this.paddingAdjust += 16;
		if(AADEHealth.screenHeight >= 1280)
			this.paddingAdjust += 24;
	}
	
	public void setDeletable(boolean d) {
		this.canDelete = d;
	}
	
	@Override
	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}
	
	public void update(ArrayList<Nutrition_GroupListItem> ls) {
		data.clear();
		if(ls != null)
			data.addAll(ls);
		notifyDataSetChanged();
	}
	
	/**
	 * Appends without clearing, so a second page of 20 added after a first page of 20 gives 40
	 * rows.
	 */
	public void pageUpdate(ArrayList<Nutrition_GroupListItem> ls) {
		if(ls != null)
			data.addAll(ls);
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if(rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.list_nutrition_meal, parent, false);
		}

		try {
			final TextView t = (TextView) rowView.findViewById(R.id.meal_title);
			final TextView s = (TextView) rowView.findViewById(R.id.meal_serving);
			
			final Nutrition_Panel p = (Nutrition_Panel) rowView.findViewById(R.id.meal_panel);
			
			t.setText(data.get(position).getTitle());
			
			// The serves count is the item's quantity, placed after a string resource label and a
			// space.
			s.setText(context.getResources().getString(R.string.nutrition_serves) + " " + data.get(position).getQuantity());
			s.setVisibility(View.VISIBLE);
			
			// These run on every bind, on the item held in the list, before the panel reads from
			// it; their return values are not used.
			data.get(position).makeOne();
			data.get(position).changePortion(data.get(position).getQuantity(), true);
			p.updateFromItem(data.get(position));
			// Swaps each indicator image for a clear circle. setClickers then replaces the panel's
			// help listeners, so a tap on any box reports the row's id instead of a help key.
			p.turnOffClickers();
			p.setClickers(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The panel's tag is assigned below, before any tap can run this, and the
					// panel's getTag override returns that id string.
					callback.showPressed(p.getTag().toString());
				}
				
			});
			
			final TextView deleteButton = (TextView) rowView.findViewById(R.id.meal_delete);
			// Hidden on each bind, since a recycled row may still be showing it for another item.
			deleteButton.setVisibility(View.GONE);
			deleteButton.setTag(String.valueOf(data.get(position).getId()));
			
			p.tag(String.valueOf(data.get(position).getId()));
			
			rowView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// A hidden button is shown only when deletion is allowed, and a shown one is
					// hidden again. Returning true stops a click from firing after the long press.
					if(deleteButton.getVisibility() == View.GONE) {
						if(canDelete) {
							// Set the delete button to visible
							deleteButton.setVisibility(View.VISIBLE);
							
							// v here is the delete button, whose tag is the item id.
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
					// If the delete button is not showing, prepare to show meal details
					if(deleteButton.getVisibility() == View.GONE) {
						callback.showPressed(deleteButton.getTag().toString());
					} else {
						deleteButton.setVisibility(View.GONE);
					}
				}
			});
		} catch(Exception e) {
			// Errors while binding, including a failed panel cast, are printed, and the partly
			// filled row is still returned.
			e.printStackTrace();
		}

		return rowView;
	}
	
	/**
	 * Sets the <code>callback</code> object to alert when these events are fired
	 * @param callback The callback object to alert
	 * @see recipesCallback
	 */
	public void setCallback(recipesCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
