/*
 * Displays a list of Nutritionix_ResultList items as rows, each showing a title and a subtitle
 * built from brand, quantity and unit. The adapter keeps its own list in data instead of handing
 * items to ArrayAdapter, so getCount and getView both read from data. update swaps the contents of
 * that list and then asks the list view to redraw.
 */
package com.soltano.health;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

@SuppressLint("ParserError")
public class Nutritionix_SearchResultsIndexAdapter extends ArrayAdapter<Information_ListItem> {
    Context context;
	private ArrayList<Nutritionix_ResultList> data = new ArrayList<Nutritionix_ResultList>();
	public boolean showOnlyBookmarks = false;
	public ArrayList<Nutritionix_ResultList> list;
	private int fontAdjust = 0;
	private int paddingAdjust = 0;

	public Nutritionix_SearchResultsIndexAdapter(Context context, ArrayList<Nutritionix_ResultList> iml) {
		super(context, R.layout.list_information);		
		this.context = context;
		// Keeps the caller's list object itself, so later update calls clear and refill that same
		// object.
		data = iml;
		// Screen height picks the padding: 800 to 1279 gives 16, 1280 and above gives 24, and
		// anything smaller keeps 0.
		if (AADEHealth.screenHeight >= 800 && AADEHealth.screenHeight < 1280
				) 
			paddingAdjust = 16;
		if (AADEHealth.screenHeight >= 1280)
			paddingAdjust = 24;
	}

	public void update(ArrayList<Nutritionix_ResultList> iml) {
		data.clear();
		data.addAll(iml);
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		View rowView = convertView;
		// A row is inflated only when the list view has no recycled row to hand over; otherwise
		// the old row's views are overwritten below.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.list_nutronix_search_result, parent, false);
		}
		try
		{
			// outer layer
			LinearLayout ll = (LinearLayout)rowView.findViewById(R.id.result_outerLayer);
			// Set on every call so a recycled row never keeps the id of the item it showed before.
			ll.setTag(data.get(position).getId());			
			
			// title
			TextView term = (TextView)rowView.findViewById(R.id.title);			
			
			// description
			TextView subtitle = (TextView)rowView.findViewById(R.id.subtitle);
			
			if (data.get(position).getBrand().equals(""))
				term.setText(data.get(position).getTitle());
			else if (data.get(position).getTitle().toLowerCase().indexOf(data.get(position).getBrand().toLowerCase()) > -1)
				term.setText(data.get(position).getTitle());
			else
				term.setText(data.get(position).getTitle());
			
			// Brand first, then quantity and unit in brackets; for brand X and unit cup this gives
			// "X (q cup)", where q is the quantity as formatted by AADEUtil.pNumber.
			subtitle.setText(data.get(position).getBrand()+" ("+AADEUtil.pNumber(data.get(position).getQuantity()) + " " + data.get(position).getUnit()+")");

			ImageView i = (ImageView)rowView.findViewById(R.id.arrow);
			View d = rowView.findViewById(R.id.divider);
			// Both branches set visibility explicitly, because a recycled row may arrive with the
			// arrow and divider already hidden by an earlier empty-id item.
			if ("".equals(data.get(position).getId()))
			{
				i.setVisibility(View.GONE);
				d.setVisibility(View.GONE);
				
			}
			else
			{
				i.setVisibility(View.VISIBLE);
				d.setVisibility(View.VISIBLE);
				
			}
	}
	        catch(Exception e){
	        	// Any failure while filling the row, such as a null brand, is only logged, and the
	        	// row is still returned partly filled.
	        	Log.e("error", "errors", e);
	        	}

		return rowView;
		
	}
	
	/**
	 * Overrides ArrayAdapter's count because the super constructor was given no items; without it
	 * the list would report zero rows.
	 */
	public int getCount() {
		return data.size();
	}

}
