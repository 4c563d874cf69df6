package com.soltano.health;

import android.content.Context;
import android.graphics.Canvas;

/**
 * One segment of the check-in graph, from (x1, y1) to (x2, y2), in the staves' paint.
 */
public class LineView extends StaveView {

	public LineView(Context context, float x1, float y1, float x2, float y2) {
		super(context, x1, y1, x2, y2);
		this.y1 = y1;
		this.x2 = x2;
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawLine(x1, y1, x2, y2, paint);
	}
}
