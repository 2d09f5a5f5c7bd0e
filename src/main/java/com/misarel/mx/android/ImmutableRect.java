/*
 * Holds an immutable integer rectangle built from four edges or copied from an
 * android.graphics.Rect, and exposes it through the ReadableRect getters. createFrom copies the
 * four values into final fields, so later changes to the source Rect do not show here. toMutable
 * and toMutableFp return new Rect and RectF objects that callers may change freely.
 */
package com.misarel.mx.android;

import android.graphics.Rect;
import android.graphics.RectF;

import com.misarel.mx.java.exceptions.NullArgumentException;

public final class ImmutableRect extends ReadableRect
{
	// region Static Methods

	public static ImmutableRect createFromLeftTopRightBottom(int left, int top, int right, int bottom)
	{
		// The edge order is not checked, so left > right or top > bottom are stored exactly as
		// given.
		return new ImmutableRect(left, top, right, bottom);
	}

	public static ImmutableRect createFrom( Rect arg )
	{
		if ( arg == null )
		{ throw new NullArgumentException("arg"); }

		return new ImmutableRect(arg.left, arg.top, arg.right, arg.bottom); 
	}

	// endregion

	public final int Left, Top, Right, Bottom;
	
	// region Private Constructor
	
	private ImmutableRect( int left, int top, int right, int bottom )
	{
		Left = left;
		Top = top;
		Right = right;
		Bottom = bottom;
	}
	
	// endregion

	// region Public Properties

	@Override public int getLeft(){ return Left; }

	@Override public int getTop(){ return Top; }

	@Override public int getRight(){ return Right; }

	@Override public int getBottom(){ return Bottom; }

	// endregion

	// region Public Methods

	public Rect toMutable()
	{
		return new Rect(Left, Top, Right, Bottom);
	}

	public RectF toMutableFp()
	{
		return new RectF(Left, Top, Right, Bottom);
	}

	// endregion
}
