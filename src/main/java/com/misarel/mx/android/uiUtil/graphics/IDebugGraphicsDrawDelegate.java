/*
 * One callback that draws onto a canvas, receiving a context and the paint to use.
 */
package com.misarel.mx.android.uiUtil.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws a debug overlay graphic with the given paint.
 */
public interface IDebugGraphicsDrawDelegate {
	void onDraw(Context context, Canvas canvas, Paint paint);
}
