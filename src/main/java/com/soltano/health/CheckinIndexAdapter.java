/*
 * Shows check-in items as rows of list_checkins: the check-in time, the numeric id and an icon
 * picked by the item's level. The constructor gives the same list to ArrayAdapter and keeps it in
 * data, so update() clearing and refilling that list changes what both read; update does not
 * notify the list view.
 */
package com.soltano.health;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

//Adapter for Checkin Index
@SuppressLint("ParserError")
public class CheckinIndexAdapter extends ArrayAdapter<CheckInListItem> {

	private ArrayList<CheckInListItem> data = new ArrayList<CheckInListItem>();
	Context context;

	public CheckinIndexAdapter(Context context, ArrayList<CheckInListItem> ls) {
		super(context, R.layout.list_checkins, ls);
		this.context = context;
		this.data = ls;
	}

	//Replaces the adapter's data with the given list
	public void update(ArrayList<CheckInListItem> ls){
		data.clear();
		data.addAll(ls);
	}
	
	@Override
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A row is inflated only when no recycled view is passed in; recycled rows have every
			// field overwritten below.
			rowView = inflater.inflate(R.layout.list_checkins, parent, false);			
		}
		// If any lookup or binding throws, the row is still returned, keeping whatever was set
		// before the failure.
		try{
			TextView nameV = (TextView) rowView.findViewById(R.id.checkin_text);
			nameV.setText(data.get(position).getCheckInTime()); 

			TextView id = (TextView) rowView.findViewById(R.id.hid);
			id.setText( Integer.toString( data.get(position).getId()));
			
			ImageView iv = (ImageView) rowView.findViewById(R.id.checkin_icon);
			// The icon resource name is "checkin_" plus the level, e.g. level 2 resolves
			// checkin_2.
			iv.setImageResource(AADEUtil.getImageId(context,"checkin_" + data.get(position).getLevel()));
			
		}catch(Exception ex){	
		}
		return rowView;
	}
}
