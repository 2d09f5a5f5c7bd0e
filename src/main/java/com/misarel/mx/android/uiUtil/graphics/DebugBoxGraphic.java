/*
 * Draws a debug rectangle in pixel coordinates as a translucent fill followed by an opaque
 * outline, both in one base color. The bounds and color are fixed at construction, and onDraw is
 * the only behavior.
 */
package com.misarel.mx.android.uiUtil.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.ColorInt;

import com.misarel.mx.android.ColorIntOps;

public final class DebugBoxGraphic implements IDebugGraphicsDrawDelegate {
	private final float left_px;
	private final float top_px;
	private final float right_px;
	private final float bottom_px;
	@ColorInt private final int baseColor;
	public DebugBoxGraphic(float left_px, float top_px, float right_px, float bottom_px, @ColorInt int baseColor) {
		this.left_px = left_px;
		this.top_px = top_px;
		this.right_px = right_px;
		this.bottom_px = bottom_px;
		this.baseColor = baseColor;
	}
	public DebugBoxGraphic(RectF rect, @ColorInt int baseColor) {
		this(rect.left, rect.top, rect.right, rect.bottom, baseColor);
	}
	
	@Override
	public void onDraw(Context context, Canvas canvas, Paint paint) {
		// The fill uses a third of the base color's alpha, so an alpha of 0.9 becomes 0.3. The
		// fill pass draws with whatever style the incoming paint already has.
		paint.setColor(ColorIntOps.withAlpha01(this.baseColor, ColorIntOps.getAlpha01(this.baseColor) * 0.33333334f));
		canvas.drawRect(this.left_px, this.top_px, this.right_px - 1, this.bottom_px - 1, paint);
		// After this call the paint stays in STROKE style with the base color, so callers sharing
		// the paint see that state.
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(this.baseColor);
		canvas.drawRect(this.left_px, this.top_px, this.right_px - 1, this.bottom_px - 1, paint);
	}
}
