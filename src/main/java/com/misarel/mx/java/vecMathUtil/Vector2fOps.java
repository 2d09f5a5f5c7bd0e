/*
 * Static helpers on mutable Vector2f values: constant constructors, exact zero tests, in-place
 * translation, scaling and accumulation, grid centers, signed angles, deltas, normalization, lerp,
 * dot product, axis projection and conversion to ImmutableVector2f. Methods returning void or the
 * argument change the passed vector; the others allocate a new one.
 */
package com.misarel.mx.java.vecMathUtil;

import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.fp;
import com.misarel.mx.java.markerAnnotations.PendingTests;
import com.misarel.mx.java.vecmath.Vector2f;

public final class Vector2fOps
{
	public static final float EPSILON = 1e-30f;

	private Vector2fOps()
	{
	}

	public static Vector2f newRight()
	{
		return new Vector2f(1f, 0f);
	}

	public static Vector2f newUp()
	{
		return new Vector2f(0f, 1f);
	}

	public static Vector2f newOne()
	{
		return new Vector2f(1f, 1f);
	}

	public static boolean equalsZero(Vector2f vector)
	{
		// Exact comparison; tiny nonzero components count as nonzero.
		return vector.x == 0f && vector.y == 0f;
	}

	public static boolean equalsZero(IVector2f vector)
	{
		return vector.getX() == 0f && vector.getY() == 0f;
	}

	public static void translateAll(
		Iterable<Vector2f> vectors, float translationX, float translationY)
	{
		for (Vector2f vector : vectors)
		{
			vector.x += translationX;
			vector.y += translationY;
		}
	}

	public static void translateAll(
		Vector2f[] vectors, float translationX, float translationY)
	{
		for (Vector2f vector : vectors)
		{
			vector.x += translationX;
			vector.y += translationY;
		}
	}

	/**
	 * Cells are stored row-major, index = y·nCellsX + x. Example: cellSize 2, 3×2 cells; cell
	 * (1,1) lands at index 4 with center (3,3).
	 */
	public static Vector2f[] computeGridCenters(
		float cellSize, int nCellsX, int nCellsY)
	{
		Vector2f[] rv = new Vector2f[nCellsX * nCellsY];

		for (int x = 0; x < nCellsX; ++x)
		{
			for (int y = 0; y < nCellsY; ++y)
			{
				int index = y * nCellsX + x;
				rv[index] = new Vector2f();
				rv[index].x = cellSize * (x + 0.5f);
				rv[index].y = cellSize * (y + 0.5f);
			}
		}

		return rv;
	}

	/**
	 * The normal is a turned 90° counterclockwise, so d > 0 means b lies to a's left and the angle
	 * is positive. Example: a = (1,0), b = (0,-1) gives d = -1 and a negative angle; collinear
	 * vectors (d = 0) keep a positive sign.
	 */
	public static float signedAngleBetween(Vector2f a, Vector2f b)
	{
		Vector2f normal = new Vector2f(-a.y, a.x);

		float d = normal.dot(b);

		return a.angle(b) * Math.signum((d == 0f) ? 1f : d);
	}

	public static void scaleXyOf(Vector2f vector, float scalingX, float scalingY)
	{
		vector.x *= scalingX;
		vector.y *= scalingY;
	}

	public static void scaleXyOf(Vector2f vector, Vector2f scaling)
	{
		scaleXyOf(vector, scaling.x, scaling.y);
	}

	/**
	 * Accumulates affected += source·scale in place.
	 */
	public static void addScaledTo(
		Vector2f affected, Vector2f source, float scale)
	{
		affected.x += source.x * scale;
		affected.y += source.y * scale;
	}

	/**
	 * Writes b − a into delta without allocating.
	 */
	public static void deltaBetween(Vector2f a, Vector2f b, Vector2f delta)
	{
		delta.x = b.x - a.x;
		delta.y = b.y - a.y;
	}

	public static Vector2f deltaBetween(Vector2f a, Vector2f b)
	{
		Vector2f rv = new Vector2f();
		deltaBetween(a, b, rv);

		return rv;
	}

	public static float distanceBetween(Vector2f a, Vector2f b)
	{
		return deltaBetween(a, b).length();
	}

	/**
	 * Normalizes the argument itself and returns that same instance.
	 */
	public static Vector2f normalized(Vector2f vector)
	{
		vector.normalize();

		return vector;
	}

	/**
	 * Normalizes a copy, leaving the input unchanged.
	 */
	public static Vector2f normalizedCopy(Vector2f vector)
	{
		return normalized(new Vector2f(vector));
	}

	public static Vector2f normalizedCopy(IVector2f vector)
	{
		return normalized(new Vector2f(vector.getX(), vector.getY()));
	}

	public static Vector2f lerp(Vector2f a, Vector2f b, float t)
	{
		return new Vector2f(fp.lerp(a.x, b.x, t), fp.lerp(a.y, b.y, t));
	}

	public static void lerpResultInto(Vector2f dest, Vector2f a, Vector2f b, float t)
	{
		dest.x = fp.lerp(a.x, b.x, t);
		dest.y = fp.lerp(a.y, b.y, t);
	}

	public static float dotProduct(Vector2f a, Vector2f b)
	{
		return a.x * b.x + a.y * b.y;
	}

	/**
	 * Example: subject (3,4), axis (0,2): dot 8 over 4 scales the axis by 2, giving (0,4).
	 */
	@PendingTests
	public static Vector2f projectionOnAxis(Vector2f subjectVector, Vector2f axisVector)
	{
		if (equalsZero(axisVector)) throw new ZeroLengthVectorArgumentException("axisVector");

		Vector2f rv = new Vector2f(axisVector);
		rv.scale(dotProduct(subjectVector, axisVector) / dotProduct(axisVector, axisVector));

		return rv;
	}

	public static ImmutableVector2f immutable(Vector2f vector)
	{
		return new ImmutableVector2f(vector.x, vector.y);
	}

	public static ImmutableVector2f immutable(IVector2f vector)
	{
		if (vector == null) throw new NullArgumentException("vector");

		// An existing ImmutableVector2f is returned without copying.
		if (vector instanceof ImmutableVector2f)
			return (ImmutableVector2f) vector;

		return new ImmutableVector2f(vector.getX(), vector.getY());
	}

	/**
	 * Separates components with "; ", unlike Vec2.toString, which uses ", ".
	 */
	public static String toString(Vector2f value, int nDecimals)
	{
		return "[" + fp.toString(value.x, nDecimals) +
			"; " + fp.toString(value.y, nDecimals) + "]";
	}

	private static final class ZeroLengthVectorArgumentException extends IllegalArgumentException
	{
		public ZeroLengthVectorArgumentException(String msg)
		{
			super(msg);
		}
	}
}
