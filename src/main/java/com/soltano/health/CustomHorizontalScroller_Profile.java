/*
 * A horizontal scroller built from a context alone, adding no behaviour.
 */
package com.soltano.health;

import android.content.Context;

public class CustomHorizontalScroller_Profile extends CustomHorizontalScroller {
	public CustomHorizontalScroller_Profile(Context context) {
		super(context);
	}
}
