/*
 * Shows an image that turns in fixed steps rather than smoothly, with the step count and cycle
 * length read from XML attributes or passed in from code.
 */
package com.soltano.health;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;

public class ProgressSpinner extends ImageView{
	public ProgressSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setAnimation(attrs);
	}

	public ProgressSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAnimation(attrs);
	}

	/**
	 * Starts no animation; a view built this way needs setAnimation(int, int) called on it.
	 */
	public ProgressSpinner(Context context) {
		super(context);
	}

	private void setAnimation(AttributeSet attrs) {
		TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs,
				R.styleable.ProgressSpinner);
		int frameCount = styledAttrs.getInt(R.styleable.ProgressSpinner_frameCount,
				12);
		int duration = styledAttrs.getInt(R.styleable.ProgressSpinner_duration,
				1000);

		// Defaults are 12 frames and 1000 ms; the array is recycled only after both values are
		// read.
		styledAttrs.recycle();
		setAnimation(frameCount, duration);
	}

	public void setAnimation(final int frameCount, final int duration) {
		Animation rotation = AnimationUtils.loadAnimation(getContext(),
				R.anim.spinner_rotate);
		rotation.setDuration(duration);
		// Steps the rotation in discrete frames instead of a smooth spin
		Interpolator interpolator = new Interpolator() {
			@Override
			public float getInterpolation(float input) {
				// Rounds progress down to a multiple of 1/frameCount: with 12 frames, input 0.55
				// gives floor(6.6)/12 = 0.5, so each pose holds for about 83 ms of a 1000 ms
				// cycle; frameCount must be positive.
				return (float) Math.floor(frameCount * input) / frameCount;
			}
		};
		rotation.setInterpolator(interpolator);

		startAnimation(rotation);
	}
}
