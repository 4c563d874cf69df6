/*
 * A two-page wizard pager whose pages are inflated by layout name, with a soft-keyboard guard.
 * setFeatureItems adds a layout listener to the given root that sets isKbd when the visible frame
 * is more than 100 px shorter than the root view. While isKbd is true, a touch, intercept or fling
 * only hides the keyboard and clears the flag. Otherwise a fling of more than 5 px at over 200
 * px/s moves one page, lifting the finger snaps to the nearest page, and next, previous and
 * flipToSlide move from code. Every page change reports mActiveFeature to the observer.
 */
package com.soltano.health;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class CustomHorizontalScroller_Checkin extends HorizontalScrollView {

	public interface CallbackObserver {
		public void notifyDots(int index);
	}

	private CallbackObserver mObserver;
	private Context mContext;
	private int mActiveFeature = 0;
	/**
	 * max is the page count; pages come from the layouts named by pages plus 1 through max (here
	 * component_checkinwizard_page1 and page2), and indices run from 0 to max-1.
	 */
	int max = 2;
	/** Layout name of the pages, completed by the page number. */
	String pages = "layout/component_checkinwizard_page";
	private static final int SWIPE_MIN_DISTANCE = 5;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private GestureDetector mGestureDetector;
	/**
	 * Root watched for keyboard-sized height gaps; may be null, in which case isKbd is never set.
	 */
	private RelativeLayout goalRoot;
	/**
	 * Set only by the layout listener and cleared only by hideKbd.
	 */
	private boolean isKbd = false;

	class gestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A fling while the keyboard is open only hides it and is reported as not handled.
			if (isKbd) {
				hideKbd();
			} else {
				try {
					// right to left swipe
					if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
							&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						int scrollWidth = getMeasuredWidth();
						// Capped at max-1, so with two pages index 1 stays 1.
						mActiveFeature = (mActiveFeature < (max - 1)) ? mActiveFeature + 1
								: max - 1;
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
			}
			return false;
		}
	}

	public void setObserver(CallbackObserver observer) {
		mObserver = observer;
	}

	public CustomHorizontalScroller_Checkin(Context context) {
		super(context);

		mContext = context;
	}

	public CustomHorizontalScroller_Checkin(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
	}

	public CustomHorizontalScroller_Checkin(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;
	}

	/**
	 * Never calls super, so the base class's finger-drag scrolling does not run; movement comes
	 * from the touch listener, flings and the paging methods.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = true;
		if (isKbd) {
			hideKbd();
			result = false;
		}
		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result;
		// With the keyboard open, the event is not intercepted, so children still get it after the
		// keyboard is hidden.
		if (isKbd) {
			hideKbd();
			result = false;
		} else
			result = super.onInterceptTouchEvent(ev);
		return result;
	}

	public void setFeatureItems(RelativeLayout root) {
		goalRoot = root;
		// Treat a large gap between root height and visible frame as an open keyboard
		if (goalRoot != null)
		goalRoot.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						goalRoot.getWindowVisibleDisplayFrame(r);

						// Example: root height 1920 and visible frame 1100 leave a gap of 820,
						// above 100, so isKbd becomes true. This listener never sets it back to
						// false.
						if (goalRoot.getRootView().getHeight() - (r.bottom - r.top) > 100) {
							isKbd = true;
						}
					}
				});

		final LinearLayout internalWrapper = new LinearLayout(getContext());
		internalWrapper.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		internalWrapper.setOrientation(LinearLayout.HORIZONTAL);
		addView(internalWrapper);

		// Builds page1 through pageN from the layout name; each layout's root must be a
		// LinearLayout for the cast to hold.
		for (int i = 1; i <= max; i++) {

			LinearLayout featureLayout = (LinearLayout) View.inflate(
					getContext(),
					AADEUtil.getResId(getContext(), pages + i),
					null);

			LayoutParams params = new LayoutParams(AADEHealth.screenWidth,
					LayoutParams.FILL_PARENT);

			featureLayout.setLayoutParams(params);

			internalWrapper.addView(featureLayout);
		}
		// mActiveFeature is not reset here; it starts at its field value of 0.
		smoothScrollTo(0, 0);

		setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;

				// With the keyboard open, the touch only hides it and returns false, so no paging
				// or snapping happens for that event.
				if (isKbd)
					hideKbd();
				else if (mGestureDetector.onTouchEvent(event))
					result = true;
				else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					int scrollX = getScrollX();
					int featureWidth = v.getMeasuredWidth();
					// Nearest-page rounding: scrollX 300 with width 480 gives (300+240)/480 = 1,
					// so it snaps to 480.
					mActiveFeature = ((scrollX + (featureWidth / 2)) / featureWidth);
					int scrollTo = mActiveFeature * featureWidth;
					smoothScrollTo(scrollTo, 0);
					if (mObserver != null) {
						mObserver.notifyDots(mActiveFeature);
					}
					result = true;
				}
				return result;
			}
		});
		mGestureDetector = new GestureDetector(new gestureDetector());

	}

	/**
	 * Same capped step as a right-to-left fling, usable from buttons.
	 */
	public void next() {
		int scrollWidth = getMeasuredWidth();
		mActiveFeature = (mActiveFeature < (max - 1)) ? mActiveFeature + 1
				: max - 1;
		smoothScrollTo(mActiveFeature * scrollWidth, 0);
		if (mObserver != null) {
			mObserver.notifyDots(mActiveFeature);
		}
		return;
	}

	public void previous() {
		int scrollWidth = getMeasuredWidth();
		// Stops at page 0 rather than going negative.
		mActiveFeature = (mActiveFeature > 0) ? mActiveFeature - 1 : 0;
		smoothScrollTo(mActiveFeature * scrollWidth, 0);
		if (mObserver != null) {
			mObserver.notifyDots(mActiveFeature);
		}
		return;
	}

	/**
	 * Jumps without animation and uses position as given, without capping; position 1 scrolls to
	 * one measured width.
	 */
	public void flipToSlide(int position) {
		int scrollWidth = getMeasuredWidth();
		mActiveFeature = position;
		scrollTo(mActiveFeature * scrollWidth, 0);
		if (mObserver != null) {
			mObserver.notifyDots(mActiveFeature);
		}
		return;
	}

	/**
	 * Hides the keyboard through the root view's window token. It clears isKbd either way, so the
	 * next touch pages normally.
	 */
	private void hideKbd() {
		InputMethodManager in = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(CustomHorizontalScroller_Checkin.this
				.getRootView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		isKbd = false;
	}

}
