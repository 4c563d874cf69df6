/*
 * Pages the profile card through the inherited check-in pager, changing only the prefix its page
 * layouts are loaded from.
 */
package com.soltano.health;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The profile card's pager: two pages, component_horizontal_scroller_profile1 and 2.
 */
public class CustomHorizontalScroller_MyGoals extends CustomHorizontalScroller_Checkin {

	public CustomHorizontalScroller_MyGoals(Context context, AttributeSet attrs) {
		super(context, attrs);
		pages = "layout/component_horizontal_scroller_profile";
	}

	/**
	 * Calls the inherited overload with null.
	 */
	public void setFeatureItems() {
		setFeatureItems(null);
	}
}
