/*
 * Fills the rows of the information list, each showing an item's title, subtitle, hidden id and a
 * bookmark tick. The list passed to the constructor is shared with ArrayAdapter, so update refills
 * that same list in place, and getView reads it by position.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

@SuppressLint("ParserError")
public class InformationIndex_Adapter extends ArrayAdapter<Information_ListItem> {  
	private ArrayList<Information_ListItem> data = new ArrayList<Information_ListItem>();
	public boolean showOnlyBookmarks = false;
	public ArrayList<Information_ListItem> filtered;
	
	private int fontAdjust = 0;
	private int paddingAdjust = 0;
	
	// Constructor
	public InformationIndex_Adapter(Context context, ArrayList<Information_ListItem> data) {
		super(context, R.layout.list_information, data);
		
		this.context = context;
		this.data = data;
		
		// Rows get extra vertical padding on taller screens: 16 from a height of 800 up to 1279,
		// 24 from 1280, none below 800.
		if ((AADEHealth.screenHeight >= 800) && (AADEHealth.screenHeight < 1280)) {
			paddingAdjust = 16;
		}
		
		if (AADEHealth.screenHeight >= 1280) {
			paddingAdjust = 24;
		}
	}
	
	public void update(ArrayList < Information_ListItem > data) {
	    // Clears and refills the list shared with ArrayAdapter; passing that same list in would
	    // empty it first and leave it empty. No change notification is sent here.
	    this.data.clear();
	    this.data.addAll( data );
	}

	Context context;
	public View getView( int position, View convertView, ViewGroup parent ) {
	    View rowView = convertView; 
	
	    // inflate a new row and apply the padding
	    if( rowView == null ) { 
	        LayoutInflater inflater = ( LayoutInflater ) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE ); 
	        rowView = inflater.inflate( R.layout.list_information, parent, false ); 
	        
	        RelativeLayout padder = (RelativeLayout) rowView.findViewById(R.id.list_information_padder);
	        // Padding is set only when a row is inflated; recycled rows keep what they had.
	        padder.setPadding(0, paddingAdjust, 0, paddingAdjust);
	        
	        LinearLayout iconPadder = (LinearLayout) rowView.findViewById(R.id.list_information_iconPadder);
	        iconPadder.setPadding(0, paddingAdjust, 0, paddingAdjust);
	    } 
	    
	    try { 
	        TextView term = ( TextView ) rowView.findViewById( R.id.title ); 
	        String termName = data.get( position ).getTitle(); 
	        term.setText( termName ); 
	        // With fontAdjust at 0 the title is size 16 and the subtitle 12.
	        term.setTextSize( 16 + fontAdjust );
	
	        TextView def = ( TextView ) rowView.findViewById( R.id.subTitle ); 
	        def.setText( data.get( position ).getSubtitle() ); 
	        def.setTextSize( 12 + fontAdjust ); 
	        
	        TextView id = (TextView ) rowView.findViewById( R.id.hid ); 
	        id.setText( data.get( position ).getId() ); 
	        
	        ImageView bookmarkIcon = ( ImageView ) rowView.findViewById( R.id.bookmark ); 
	        if (data.get( position ).getBookmark()) { 
	            bookmarkIcon.setImageResource( R.drawable.tick);
	        } else { 
	            bookmarkIcon.setImageResource( R.drawable.tick_ghost ); 
	        } 
	    } catch( Exception e ) { 
	    } 
	    // A failure while filling the row is swallowed, and the row is returned as far as it got.
	    return rowView; 
	}
}
