/*
 * A Drawable that paints a translucent dark rounded panel with a light outline inside the bounds
 * it was last given. onBoundsChange stores the rectangle that draw and the intrinsic size getters
 * read. Before any bounds arrive, both intrinsic sizes fall back to m_iDefaultHeight. Alpha and
 * colour filter requests are ignored.
 */
package com.solbetor.startup_nav;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class Border extends Drawable {

	public Border(int iRad, int iDefaultHeight) {
		bounds_rect = null;
		paint = new Paint();
		m_iRad = iRad;
		m_iDefaultHeight = iDefaultHeight;
	}

	public void onBoundsChange(Rect r) {
		bounds_rect = r;
	}

	public void setAlpha(int aa) {
	}

	public void setColorFilter(ColorFilter ccf) {
	}

	public int getOpacity() {
		// -3 is PixelFormat.TRANSLUCENT, matching the semi-transparent fill.
		return -3;
	}

	public void draw(Canvas canvas) {
		// Requires onBoundsChange to have run first, since the rectangle is copied from
		// bounds_rect.
		RectF r = new RectF(bounds_rect);
		paint.setColor(0x60404040);
		paint.setStyle(android.graphics.Paint.Style.FILL);
		canvas.drawRoundRect(r, m_iRad, m_iRad, paint);
		paint.setStyle(android.graphics.Paint.Style.STROKE);
		paint.setColor(0x96ffffff);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2F);
		// Pulls the outline half a pixel inward on every side, so more of the 2-pixel stroke falls
		// inside the bounds.
		r.left += 0.5D;
		r.right -= 0.5D;
		r.top += 0.5D;
		r.bottom -= 0.5D;
		canvas.drawRoundRect(r, m_iRad, m_iRad, paint);
	}

	public int getIntrinsicWidth() {
		// Width also falls back to the default height, so a border without bounds reports a square
		// size.
		return bounds_rect != null ? bounds_rect.right - bounds_rect.left : m_iDefaultHeight;
	}

	public int getIntrinsicHeight() {
		return bounds_rect != null ? bounds_rect.bottom - bounds_rect.top : m_iDefaultHeight;
	}

	public Rect bounds_rect;
	public Paint paint;
	protected int m_iRad;
	protected int m_iDefaultHeight;
}
