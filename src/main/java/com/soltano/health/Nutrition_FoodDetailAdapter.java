/*
 * Turns a food's nutrient items into list rows, colouring and arranging each row by its usda code.
 * The list passed to the constructor is both data and the list ArrayAdapter itself counts from.
 * update clears and refills that one list, sorts it by each item's sort value through
 * CustomComparator, and then notifies the view. getView inflates list_nutrient_item when no
 * recycled row is given, fills title and value, and then picks one styling branch for the code.
 */
package com.soltano.health;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressLint("ParserError") public class Nutrition_FoodDetailAdapter extends ArrayAdapter<Nutrition_NutrientListItem> {
	
	private ArrayList<Nutrition_NutrientListItem> data = new ArrayList<Nutrition_NutrientListItem>();
	public ArrayList<Information_ListItem> filtered;
	public boolean showOnlyBookmarks=false;
	private int fontAdjust=0; 
	private int paddingAdjust=0;
	Context context;

	public Nutrition_FoodDetailAdapter(Context context,
			ArrayList<Nutrition_NutrientListItem> ls) {
		// The same list goes to ArrayAdapter and to data, so the count ArrayAdapter reports
		// follows the changes update makes to data.
		super(context, R.layout.list_information, ls);
		this.context = context;
		data = ls;
		
		// Screens 800 to 1279 pixels high get 16, those 1280 and up get 24, and smaller ones keep
		// 0.
		if (AADEHealth.screenHeight >= 800 && AADEHealth.screenHeight<1280){
			paddingAdjust=16;
		}
		if (AADEHealth.screenHeight >= 1280){
			paddingAdjust=24;
		}
		
		
	}
	
	public void update(ArrayList<Nutrition_NutrientListItem> ls){
		// Copied first, as ls may be the list that data clears.
		if (ls!=null) ls = new ArrayList<Nutrition_NutrientListItem>(ls);
		// Clearing and refilling data changes ArrayAdapter's own list too; a null ls leaves the
		// adapter empty.
		data.clear();
		if (ls!=null){
			data.addAll(ls);
			// Ascending by getSort, e.g. sort values 5, 1, 3 end up ordered 1, 3, 5.
			Collections.sort(data,new CustomComparator());	
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// reuse views
		View rowView = convertView;
		// Because rows are recycled, each branch below sets the visibility of ingred, p and t
		// again, so a row does not keep the layout of whichever nutrient used it before.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.list_nutrient_item, parent,
					false);
		}
		try {
			TextView t = (TextView) rowView.findViewById(R.id.title);
			TextView v = (TextView) rowView.findViewById(R.id.value);
			TextView ingred=(TextView) rowView.findViewById(R.id.ingredients);
			View p=rowView.findViewById(R.id.step_in);
			
			t.setText(data.get(position).getTitle());
			// Value and unit are joined with no space, e.g. 12 and g give 12g.
			v.setText(data.get(position).getValue()+data.get(position).getUnit());
				
			LinearLayout ll= (LinearLayout)rowView.findViewById(R.id.outerLayer);
			
			String usda=data.get(position).getUsda();
			
			// getUsda must not be null here; the exception would be caught below and leave the row
			// with only the text set above.
			if (usda.equals("ENERC_KCAL")){
				ingred.setVisibility(View.GONE);
				ll.setBackgroundColor(context.getResources().getColor(R.color.aade_cals));
				t.setTextColor(context.getResources().getColor(R.color.aade_white));
				v.setTextColor(context.getResources().getColor(R.color.aade_white));
				p.setVisibility(View.GONE);
				t.setVisibility(View.VISIBLE);
				v.setVisibility(View.VISIBLE);
				// The calorie row shows the bare value, replacing the value-plus-unit text set
				// above.
				v.setText(""+data.get(position).getValue());
	
				
			}
			else if (usda.equals("CHOCDF")){
				ingred.setVisibility(View.GONE);
				ll.setBackgroundColor(context.getResources().getColor(R.color.aade_carbs));
				t.setTextColor(context.getResources().getColor(R.color.aade_white));
				v.setTextColor(context.getResources().getColor(R.color.aade_white));
				p.setVisibility(View.GONE);
				t.setVisibility(View.VISIBLE);
				v.setVisibility(View.VISIBLE);
			}
				
			else if (usda.equals("PROCNT")){
				ingred.setVisibility(View.GONE);
				ll.setBackgroundColor(context.getResources().getColor(R.color.aade_ngrey));
				t.setTextColor(context.getResources().getColor(R.color.aade_black));
				v.setTextColor(context.getResources().getColor(R.color.aade_black));
				p.setVisibility(View.GONE);
				t.setVisibility(View.VISIBLE);
				v.setVisibility(View.VISIBLE);
			}
			
			else if (usda.equals("CHOLE")){
				ingred.setVisibility(View.GONE);
				ll.setBackgroundColor(context.getResources().getColor(R.color.aade_ngrey));
				t.setTextColor(context.getResources().getColor(R.color.aade_black));
				v.setTextColor(context.getResources().getColor(R.color.aade_black));
				p.setVisibility(View.GONE);	
				t.setVisibility(View.VISIBLE);
				v.setVisibility(View.VISIBLE);
				
			}
			else if (usda.equals("FIBTG")||usda.equals("SUGAR")||usda.equals("FATRN")||usda.equals("FASAT")||usda.equals("FAMS")||usda.equals("FAPU")){
				ingred.setVisibility(View.GONE);
				p.setVisibility(View.VISIBLE);
				ll.setBackgroundColor(context.getResources().getColor(R.color.aade_white));
				t.setTextColor(context.getResources().getColor(R.color.aade_black));
				v.setTextColor(context.getResources().getColor(R.color.aade_black));
				t.setVisibility(View.VISIBLE);
				v.setVisibility(View.VISIBLE);
			}
			else if (usda.equals("FAT")){
				ingred.setVisibility(View.GONE);
				ll.setBackgroundColor(context.getResources().getColor(R.color.aade_fat));
				t.setTextColor(context.getResources().getColor(R.color.aade_white));
				v.setTextColor(context.getResources().getColor(R.color.aade_white));
				p.setVisibility(View.GONE);
				t.setVisibility(View.VISIBLE);
				v.setVisibility(View.VISIBLE);
				
			}
			else if (usda.equals("NA")){
				ingred.setVisibility(View.GONE);
				ll.setBackgroundColor(context.getResources().getColor(R.color.aade_sodium));
				t.setTextColor(context.getResources().getColor(R.color.aade_white));
				v.setTextColor(context.getResources().getColor(R.color.aade_white));
				p.setVisibility(View.GONE);
				t.setVisibility(View.VISIBLE);
				v.setVisibility(View.VISIBLE);
			}
			else if (usda.equals("INGRED")){
				ingred.setVisibility(View.VISIBLE);
				t.setVisibility(View.GONE);
				v.setText(data.get(position).getTitle());
				ll.setBackgroundColor(context.getResources().getColor(R.color.aade_ngrey));
				v.setTextColor(context.getResources().getColor(R.color.aade_black));
				p.setVisibility(View.GONE);
				
				
			}
			else {
				ingred.setVisibility(View.GONE);
				ll.setBackgroundColor(context.getResources().getColor(R.color.aade_white));
				t.setTextColor(context.getResources().getColor(R.color.aade_black));
				v.setTextColor(context.getResources().getColor(R.color.aade_black));
				p.setVisibility(View.GONE);
				t.setVisibility(View.VISIBLE);
				v.setVisibility(View.VISIBLE);
			}
			
			

			
		} catch (Exception e) {

		}
		
		
		// If any step above throws, the exception is dropped and the row is returned with whatever
		// was set before it.
		return rowView;
	}

	

	/**
	 * Orders items by getSort through subtraction: the result is negative when o1 sorts first,
	 * e.g. 3 and 5 give -2.
	 */
	private class CustomComparator implements Comparator<Nutrition_NutrientListItem> {
		@Override
		public int compare(Nutrition_NutrientListItem o1, Nutrition_NutrientListItem o2) {
			return o1.getSort() - o2.getSort();
		}
	}
	
	
	
}
