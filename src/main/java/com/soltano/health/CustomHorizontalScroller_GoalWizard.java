package com.soltano.health;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The goal wizard's pager: five pages, component_goalwizard_page1 to page5.
 */
public class CustomHorizontalScroller_GoalWizard extends CustomHorizontalScroller_Checkin {

	public CustomHorizontalScroller_GoalWizard(Context context, AttributeSet attrs) {
		super(context, attrs);
		max = 5;
		pages = "layout/component_goalwizard_page";
	}
}
