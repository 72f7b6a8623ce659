/*
 * A View that fills its whole canvas with a faint white pill, its corner radius half the height so
 * the ends are fully round. It overrides draw without calling the base View.draw, so neither
 * background nor onDraw is painted.
 */
package com.solbetor.startup_nav;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class MyControllerBorder extends View {

	public MyControllerBorder(Context context) {
		super(context);
	}

	public void onDraw(Canvas canvas) {
	}

	public void draw(Canvas canvas) {
		RectF rc = new RectF( 0, 0,
		                      canvas.getWidth(),
		                      canvas.getHeight() );
		int rad = canvas.getHeight()/2;
		Paint paint = new Paint();
		paint.setColor(0x35ffffff);
		paint.setStyle(android.graphics.Paint.Style.FILL);
		canvas.drawRoundRect(rc, rad, rad, paint);
	}
}
