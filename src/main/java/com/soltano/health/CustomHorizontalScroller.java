/*
 * A horizontal pager: setFeatureItems builds one screen-wide page per string inside a horizontal
 * LinearLayout. Each page shows its string as text, and all pages share one icon. A fling of more
 * than 5 px at over 300 px/s moves one page forward or back, kept inside the item range, and
 * reports the new index to the observer. Lifting the finger without a fling snaps to the nearest
 * page. Touch handling needs setFeatureItems to have run, since mItems and the gesture detector
 * are set there.
 */
package com.soltano.health;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomHorizontalScroller extends HorizontalScrollView {

	//Notified with the index of the active page after a swipe
	public interface CallbackObserver {
		public void notifyDots(int index);
	}

	private CallbackObserver mObserver;
	private Context mContext;
	/**
	 * Used only for its size, to cap the page index.
	 */
	private ArrayList mItems = null;
	/**
	 * Zero-based index of the page in view, shared by the fling and snap paths.
	 */
	private int mActiveFeature = 0;
	private static final int SWIPE_MIN_DISTANCE = 5;
	private static final int SWIPE_THRESHOLD_VELOCITY = 300;
	private GestureDetector mGestureDetector;

	class gestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {

				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					int scrollWidth = getMeasuredWidth();
					// Capped at the last page: with 3 items, index 2 stays 2.
					mActiveFeature = (mActiveFeature < (mItems.size() - 1)) ? mActiveFeature + 1
							: mItems.size() - 1;
					// The offset is index times this view's measured width, e.g. index 2 at width
					// 480 scrolls to 960.
					smoothScrollTo(mActiveFeature * scrollWidth, 0);
					if (mObserver != null) {
						mObserver.notifyDots(mActiveFeature);
					}
					return true;
				}
				// left to right swipe
				else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					int scrollWidth = getMeasuredWidth();
					mActiveFeature = (mActiveFeature > 0) ? mActiveFeature - 1
							: 0;
					smoothScrollTo(mActiveFeature * scrollWidth, 0);
					if (mObserver != null) {
						mObserver.notifyDots(mActiveFeature);
					}
					return true;
				}
			} catch (Exception e) {
				Log.e("Fling", "There was an error processing the Fling event:"
						+ e.getMessage());
			}
			return false;
		}
	}

	public void setObserver(CallbackObserver observer) {
		mObserver = observer;
	}

	public CustomHorizontalScroller(Context context) {
		super(context);

		mContext = context;
	}

	public CustomHorizontalScroller(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
	}

	public CustomHorizontalScroller(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;
	}

	/**
	 * ind picks the icon for every page: "icon" plus ind+1, so ind 0 gives icon1.
	 */
	public void setFeatureItems(ArrayList<String> mlistItems, int ind) {
		final LinearLayout internalWrapper = new LinearLayout(getContext());
		internalWrapper.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		internalWrapper.setOrientation(LinearLayout.HORIZONTAL);
		addView(internalWrapper);
		this.mItems = mlistItems;

		for (int i = 0; i < mlistItems.size(); i++) {

			LinearLayout featureLayout = (LinearLayout) View.inflate(
					getContext(), R.layout.component_horizontal_scoller, null);

			LayoutParams params = new LayoutParams(AADEHealth.screenWidth,
					LayoutParams.FILL_PARENT);

			featureLayout.setLayoutParams(params);

			TextView tv = (TextView) featureLayout
					.findViewById(R.id.scroller_text);

			tv.setText(mlistItems.get(i));

			ImageView iv = (ImageView) featureLayout
					.findViewById(R.id.scroller_icon);

			iv.setImageResource(AADEUtil.getImageId(mContext, "icon" + Integer.toString(ind + 1)));

			internalWrapper.addView(featureLayout);
		}

		smoothScrollTo(0, 0);
		// Resets to the first page; the observer is not notified here.
		mActiveFeature = 0;

		setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (mGestureDetector.onTouchEvent(event)) {
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					int scrollX = getScrollX();
					int featureWidth = v.getMeasuredWidth();
					// Rounds to the nearest page: scrollX 700 with width 480 gives (700+240)/480 =
					// 1, so it snaps to 480. This path does not notify the observer.
					mActiveFeature = ((scrollX + (featureWidth / 2)) / featureWidth);
					int scrollTo = mActiveFeature * featureWidth;
					smoothScrollTo(scrollTo, 0);
					return true;
				} else {
					return false;
				}
			}
		});
		mGestureDetector = new GestureDetector(new gestureDetector());

	}

}
