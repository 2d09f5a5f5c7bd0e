/*
 * Static helpers for Vector3f: fresh unit axis vectors and sums or averages over iterables, each
 * written into a caller-supplied output or a new vector.
 */
package com.misarel.mx.java.vecMathUtil;

import com.misarel.mx.java.vecmath.Vector3f;

public final class Vector3fOps
{
	private Vector3fOps()
	{
	}

	public static Vector3f newRight()
	{
		return new Vector3f(1, 0, 0);
	}

	public static Vector3f newLeft()
	{
		return new Vector3f(-1, 0, 0);
	}

	public static Vector3f newUp()
	{
		return new Vector3f(0, 1, 0);
	}

	public static Vector3f newDown()
	{
		return new Vector3f(0, -1, 0);
	}

	public static Vector3f newForward()
	{
		return new Vector3f(0, 0, 1);
	}

	public static Vector3f newBack()
	{
		return new Vector3f(0, 0, -1);
	}

	public static void computeSum(Iterable<Vector3f> values, Vector3f output)
	{
		// The output is reset first, so its old contents don't leak into the result; an empty
		// iterable leaves zero.
		output.set(0f, 0f, 0f);

		for (Vector3f value : values)
		{
			output.add(value);
		}
	}

	public static Vector3f computeSum(Iterable<Vector3f> values)
	{
		Vector3f rv = new Vector3f();
		computeSum(values, rv);

		return rv;
	}

	public static void computeAvg(Iterable<Vector3f> values, Vector3f output)
	{
		output.set(0, 0, 0);
		int valueCount = 0;

		for (Vector3f value : values)
		{
			output.add(value);
			++ valueCount;
		}

		// An empty iterable yields NaN in every component instead of throwing, unlike
		// Vec2.computeAvg.
		if (valueCount > 0)
			output.scale(1f / valueCount);
		else
			output.set(Float.NaN, Float.NaN, Float.NaN);
	}

	public static Vector3f computeAvg(Iterable<Vector3f> values)
	{
		Vector3f rv = new Vector3f();
		computeAvg(values, rv);

		return rv;
	}
}
