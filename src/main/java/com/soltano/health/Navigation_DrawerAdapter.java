/*
 * Renders navigation drawer entries as list_navigation_main rows, showing a title, an optional
 * counter, hidden id and type, an optional icon, and top and bottom separators. Row padding is
 * picked once in the constructor from AADEHealth.screenHeight.
 */
package com.soltano.health;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

@SuppressLint("ParserError")
public class Navigation_DrawerAdapter extends ArrayAdapter<Navigation_DrawerListItem>{
	Context context;
	private ArrayList<Navigation_DrawerListItem> data = new ArrayList<Navigation_DrawerListItem>();
	private int fontAdjust = 0;
	private int paddingAdjust = 0;
	
	public Navigation_DrawerAdapter(Context c, ArrayList<Navigation_DrawerListItem> ls) {
		super(c, R.layout.list_behaviours, ls);
		context = c;
		data = ls;
		// Heights below 800 keep 0 padding, 800 to 1279 get 12 and 1280 or more get 19, in pixels;
		// a 1280-pixel screen gets 19.
		if (AADEHealth.screenHeight >= 800 && AADEHealth.screenHeight < 1280)
			paddingAdjust = 12;
		if (AADEHealth.screenHeight >= 1280)
			paddingAdjust = 19;
	}
	
	public void update(ArrayList<Navigation_DrawerListItem> ls) {
		this.notifyDataSetChanged();
	}
	
    public void onClick(View arg0) {
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (rowView == null) {
		    rowView = inflater.inflate(R.layout.list_behaviours, parent, false);
			LinearLayout iconPadder = (LinearLayout) rowView.findViewById(R.id.list_behaviours_iconPadder);
			iconPadder.setPadding(0, paddingAdjust, 0, paddingAdjust);
			TextView tx = (TextView) rowView.findViewById(R.id.title);
			tx.setPadding(0, paddingAdjust, 0, paddingAdjust);
		}
		try {
			// The returned row is inflated fresh from list_navigation_main on every call, so
			// nothing from a recycled view carries over.
			rowView = inflater.inflate(R.layout.list_navigation_main, parent, false);
			TextView term = (TextView) rowView.findViewById(R.id.title);
			String termName = data.get(position).getTitle();
			term.setText(termName);
			term.setTextSize(16 + fontAdjust);
			term.setPadding(0, paddingAdjust, 0, paddingAdjust);
			
			// A counter of -1, the item's default, shows no count; any other value shows the count
			// and hides the chevron.
			if (data.get(position).getCounter() > -1) {
				TextView ct = (TextView) rowView.findViewById(R.id.total);
				ct.setText(""+data.get(position).getCounter());
				ImageView chev = (ImageView) rowView.findViewById(R.id.navigation_chevron);
				chev.setVisibility(View.GONE);
			}
			
			TextView id = (TextView) rowView.findViewById(R.id.hid);
			id.setText(Integer.toString(data.get(position).getId()));
			
			TextView id1 = (TextView) rowView.findViewById(R.id.type);
			id1.setText(Integer.toString(data.get(position).getType()));
			// The icon block is shown for any non-null icon, even an empty one; the image itself
			// is set only for a non-empty name, resolved through AADEUtil.getImageId.
			if (data.get(position).getIcon()!=null || data.get(position).getIcon()=="") {
				LinearLayout lnib = (LinearLayout) rowView.findViewById(R.id.list_navigation_iconBlock);
				lnib.setVisibility(View.VISIBLE);
				if (data.get(position).getIcon()!=null && !data.get(position).getIcon().equals("")) {
					ImageView iv = (ImageView) rowView.findViewById(R.id.list_navigation_icon);
					iv.setImageResource(AADEUtil.getImageId(context, data.get(position).getIcon()));
					iv.setVisibility(View.VISIBLE);
				}
			}
			
			// Each separator is made visible only when its item flag is set.
			if (data.get(position).getTop()) {
				View top = rowView.findViewById(R.id.navigation_top_separator);
				top.setVisibility(View.VISIBLE);
			}
			
			if (data.get(position).getBottom()) {
				View bottom = rowView.findViewById(R.id.navigation_bottom_separator);
				bottom.setVisibility(View.VISIBLE);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowView;
	}

}
