/*
 * Adapts android.graphics.Matrix to the library's vector types. mulPoint and mulVector copy a Vec2
 * into a float array, let the matrix map it in place, and write the result back into that same
 * Vec2, which is also returned. mul picks between the two by Vec2.Mode. The pre and post helpers
 * forward Vector2f components to Matrix: pre applies the new transform before the existing one,
 * post after it.
 */
package com.misarel.mx.android;

import android.graphics.Matrix;

import com.misarel.mx.java.exceptions.NotImplementedException;
import com.misarel.mx.java.vecMathUtil.Vec2;
import com.misarel.mx.java.vecmath.Vector2f;

public final class MatrixOps
{
	// region Static Methods

	public static void setTranslationOf( Matrix _this, Vec2 arg )
	{
		_this.setTranslate(arg.getX(), arg.getY());
	}

	public static Vec2 mulPoint( Matrix _this, Vec2 arg )
	{
		final float[] values = arg.toFloatArray();
		// mapPoints applies translation. With setTranslate(10, 5), the point (1, 2) becomes (11,
		// 7).
		_this.mapPoints(values);
		// The mapped values overwrite arg through set, so the caller's Vec2 is changed rather than
		// copied.
		return arg.set(values);
	}

	public static Vec2 mulVector( Matrix _this, Vec2 arg )
	{
		final float[] values = arg.toFloatArray();
		// mapVectors ignores translation. Under the same setTranslate(10, 5), the vector (1, 2)
		// stays (1, 2), which suits directions and offsets.
		_this.mapVectors(values);
		return arg.set(values);
	}

	public static Vec2 mul( Matrix _this, Vec2 arg, Vec2.Mode posMode )
	{
		switch ( posMode )
		{
			case POINT:
				return MatrixOps.mulPoint(_this, arg);

			case VECTOR:
				return MatrixOps.mulVector(_this, arg);

			default:
				throw new NotImplementedException();
		}
	}

	public static void preTranslateTo( Matrix matrix, Vector2f translation )
	{ matrix.preTranslate(translation.x, translation.y); }

	public static void postTranslateTo( Matrix matrix, Vector2f translation )
	{ matrix.postTranslate(translation.x, translation.y); }

	public static void preRotateTo( Matrix matrix, float rotationInDegs, Vector2f pivotPoint )
	{ matrix.preRotate(rotationInDegs, pivotPoint.x, pivotPoint.y); }

	public static void postRotateTo( Matrix matrix, float rotationInDegs, Vector2f pivotPoint )
	{ matrix.postRotate(rotationInDegs, pivotPoint.x, pivotPoint.y); }

	public static void preScaleTo( Matrix matrix, Vector2f scaling )
	{
		matrix.preScale(scaling.x, scaling.y);
	}

	public static void postScaleTo( Matrix matrix, Vector2f scaling )
	{
		matrix.postScale(scaling.x, scaling.y);
	}

	public static void preInvScaleTo( Matrix matrix, Vector2f scaling )
	{
		// Dividing by each component undoes a preScaleTo with the same vector. A zero component
		// gives an infinite factor under float division.
		matrix.preScale( 1.0f / scaling.x, 1.0f / scaling.y );
	}

	public static void postInvScaleTo( Matrix matrix, Vector2f scaling )
	{
		matrix.postScale( 1.0f / scaling.x, 1.0f / scaling.y );
	}

	// endregion

	// region Private Constructor

	private MatrixOps() {}

	// endregion
}
