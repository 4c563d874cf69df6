/*
 * Draws four horizontal lines, like a music staff, in a rounded, anti-aliased stroke whose width
 * follows screen density.
 */
package com.soltano.health;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.view.View;

public class StaveView extends View {
	Paint paint = new Paint();
	View startView, endView;
	float x1;
	float y1;
	float x2;
	float y2;
	float scale;
	/**
	 * Only this constructor sets up the paint and coordinates. y1 is multiplied by density, x1 is
	 * used as given, and x2 is fixed at 10000 so lines run past any screen width. With density
	 * 2.0, scale is 1.0 and the stroke is 2 px wide. Passing y1 = 20 puts the lines at 40, 70, 100
	 * and 130 px.
	 */
	public StaveView(Context context, float x1, float y1, float x2, float y2) {
		super(context);
		paint.setColor(getResources().getColor(R.color.aade_lorange));
		paint.setDither(true);				
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setPathEffect(new CornerPathEffect(10) );
		paint.setAntiAlias(true);
		scale = getResources().getDisplayMetrics().density / 2;
		paint.setStrokeWidth(2 * scale);		
		this.x1 = x1;
		this.x2 = 10000f;
		this.y1 = y1 * getResources().getDisplayMetrics().density;
		this.y2 = y2;
		
		
	}
	/**
	 * Stores the two views only; the coordinates stay 0 and the paint keeps its defaults.
	 */
	public StaveView(Context context, View startView, View endView) {
		super(context);
		this.startView = startView;
		this.endView = endView;
		
	}
	@Override
	@SuppressLint("NewApi")
	public void onDraw(Canvas canvas) {
		
		// four staff lines, spaced 30 * scale apart
		canvas.drawLine(this.x1, this.y1, this.x2, this.y1, paint);
		canvas.drawLine(this.x1, this.y1+ 30*scale, this.x2, this.y1+ 30*scale, paint);
		canvas.drawLine(this.x1, this.y1+ 60*scale, this.x2, this.y1+ 60*scale, paint);
		canvas.drawLine(this.x1, this.y1+ 90*scale, this.x2, this.y1+ 90*scale, paint);
		
	}
}
