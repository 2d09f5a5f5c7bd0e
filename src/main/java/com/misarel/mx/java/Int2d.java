/*
 * Immutable integer 2D point compared by value: equals and hashCode both use X and Y, so equal
 * points hash alike.
 */
package com.misarel.mx.java;

@ObjectOps.CompareWithEqualsMethod
@Deprecated
public final class Int2d
{
	public static final Int2d ZERO = new Int2d(0, 0);
	public static final Int2d ONE = new Int2d(1, 1);
	public static final Int2d LEFT = new Int2d(-1, 0);
	public static final Int2d RIGHT = new Int2d(1, 0);
	public static final Int2d DOWN = new Int2d(0, 1);
	/**
	 * UP has a negative Y and DOWN a positive one, so Y grows downward in these constants.
	 */
	public static final Int2d UP = new Int2d(0, -1);

	public final int X;
	public final int Y;

	public Int2d(int x, int y)
	{
		this.X = x;
		this.Y = y;
	}

	@Override
	public String toString()
	{
		return "[x: " + this.X + ", y: " + this.Y + "]";
	}

	@Override
	public int hashCode()
	{
		return ObjectOps.computeHashCodeFor(X, Y);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof Int2d)
		{
			return this.equals((Int2d) obj);
		}
		return false;
	}

	public boolean equals(Int2d other)
	{
		if (this.X != other.X)
		{
			return false;
		}
		if (this.Y != other.Y)
		{
			return false;
		}
		return true;
	}
}
