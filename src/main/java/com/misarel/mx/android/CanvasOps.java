/*
 * Static helpers that pass vector, color and bitmap arguments on to Android Canvas drawing calls,
 * unpacking components so callers can hand over library vector types directly. Only
 * drawBitmapAutoFit changes the canvas matrix, and it restores it before returning.
 */
package com.misarel.mx.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.renderscript.Int2;

import androidx.annotation.ColorInt;

import com.misarel.mx.java.markerAnnotations.PendingTests;
import com.misarel.mx.java.vecMathUtil.IVector2f;
import com.misarel.mx.java.vecMathUtil.Vec2;
import com.misarel.mx.java.vecmath.Vector2f;

public final class CanvasOps {
	
	private CanvasOps() {}
	
	public static void translate(Canvas subject, Int2 translation) {
		
		subject.translate(translation.x, translation.y);
	}
	
	public static void scale(Canvas subject, Vector2f scaling) {
		subject.scale(scaling.x, scaling.y);
	}
	
	public static void clear(Canvas subject) {
		
		// CLEAR mode ignores the color and sets every pixel in the clip to fully transparent.
		subject.drawColor(0, PorterDuff.Mode.CLEAR);
	}
	
	public static void drawArgb(Canvas subject, @ColorInt int color) {
		
		// Splits the packed ARGB int into its four channels, since drawARGB takes them separately.
		subject.drawARGB(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
	}
	
	public static void drawText(Canvas canvas, Paint paint, Object toStringSubject, Vec2 atPosition) {
		
		canvas.drawText(toStringSubject.toString(), atPosition.getX(), atPosition.getY(), paint);
	}
	
	public static void drawCircle(
		Canvas canvas, Paint inputPaint, Vec2 centerPos, float radius)
	{
		canvas.drawCircle(
			centerPos.getX(),
			centerPos.getY(),
			radius,
			inputPaint
		);
	}
	
	public static void drawCircle(
		Canvas canvas, Paint inputPaint, Vector2f centerPos, float radius)
	{
		canvas.drawCircle(
			centerPos.x,
			centerPos.y,
			radius,
			inputPaint
		);
	}
	
	public static void drawLine(Canvas canvas, Paint inputPaint, IVector2f from, IVector2f to) {
		
		canvas.drawLine(
			from.getX(),
			from.getY(),
			to.getX(),
			to.getY(),
			inputPaint
		);
	}
	
	@PendingTests
	public static void drawBitmapAutoFit(Canvas canvas, Bitmap bitmap) {
		
		// The save/restore pair keeps the fitting scale from staying on the caller's canvas after
		// the draw.
		canvas.save();
		
		// Each axis is scaled on its own, so aspect ratio is not kept: a 100x50 bitmap on a
		// 200x200 canvas gets scales 2 and 4.
		canvas.scale(
			(float)canvas.getWidth() / bitmap.getWidth(),
			(float)canvas.getHeight() / bitmap.getHeight()
		);
		
		canvas.drawBitmap(bitmap, 0, 0, null);
		canvas.restore();
	}
}
