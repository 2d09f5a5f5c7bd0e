/*
 * Static helpers for RenderScript Int2 vectors: component-wise equality, formatting as "[x, y]",
 * negation, integer division, and conversion from a float Vector2f through a caller-supplied
 * rounding function.
 */
package com.misarel.mx.android;

import android.renderscript.Int2;

import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.vecmath.Vector2f;

public final class Int2Ops
{
	// region Private Constructor

	private Int2Ops()
	{

	}

	// endregion

	public static boolean equals ( Int2 a, Int2 b )
	{ return a.x == b.x && a.y == b.y; }

	public static boolean equals ( Int2 a, int bX, int bY )
	{ return a.x == bX && a.y == bY; }

	public static String toString ( Int2 v )
	{ return "[" + v.x + ", " + v.y + "]"; }

	public static Int2 neg ( Int2 v )
	{ return new Int2( -v.x, -v.y ); }

	/**
	 * Java integer division truncates toward zero, so (7, -7) divided by 2 gives (3, -3). A
	 * divisor of 0 throws ArithmeticException.
	 */
	public static Int2 div( Int2 a, int b )
	{ return new Int2( a.x / b, a.y / b ); }

	public static Int2 fromFpVector( Vector2f fpVector, Func1<Float, Integer> conversionFunc )
	{
		return new Int2( conversionFunc.invoke(fpVector.x), conversionFunc.invoke(fpVector.y) );
	}

	public static Int2 fromRounded( Vector2f fpVector )
	{
		// Math.round(float) rounds halves upward, so (1.5, -1.5) becomes (2, -1).
		return fromFpVector( fpVector, Math::round );
	}
}
