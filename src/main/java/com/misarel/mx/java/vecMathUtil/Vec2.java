/*
 * Base for 2D float vectors with two variants sharing every operation: Mutable, whose set writes
 * the fields and returns this, and Immutable, whose set returns a new instance and which caches
 * its magnitudes. Every arithmetic method funnels through the abstract set, so callers must use
 * the returned vector instead of assuming the receiver changed. Static helpers build typed
 * instances through newOf, which writes x and y directly, and combine vectors with dot products,
 * lerp, sums, averages and ray projection.
 */
package com.misarel.mx.java.vecMathUtil;

import com.misarel.mx.java.ClassOps;
import com.misarel.mx.java.LazyInit;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.fp;
import com.misarel.mx.java.vecmath.Vector2f;

public abstract class Vec2 implements IVector2f
{
	protected float x;
	protected float y;

	public Vec2(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	public static <T extends Vec2> T zero(Class<T> subType)
	{
		return newOf(subType, 0, 0);
	}

	public static <T extends Vec2> T one(Class<T> subType)
	{
		return newOf(subType, 1, 1);
	}

	public static <T extends Vec2> T right(Class<T> subType)
	{
		return newOf(subType, 1, 0);
	}

	public static <T extends Vec2> T left(Class<T> subType)
	{
		return newOf(subType, -1, 0);
	}

	public static <T extends Vec2> T up(Class<T> subType)
	{
		return newOf(subType, 0, 1);
	}

	public static <T extends Vec2> T down(Class<T> subType)
	{
		return newOf(subType, 0, -1);
	}

	/**
	 * Writes the fields directly instead of calling set, so an Immutable receives the requested
	 * values rather than handing back a second instance.
	 */
	private static <T extends Vec2> T newOf(Class<T> subType, float x, float y)
	{
		Vec2 vec = ClassOps.newInstanceOf(subType);
		vec.x = x;
		vec.y = y;

		return (T) vec;
	}

	/**
	 * Reads only xy[0] and xy[1]; further elements are ignored.
	 */
	public static <T extends Vec2> T newOf(Class<T> subType, float[] xy)
	{
		return newOf(subType, xy[0], xy[1]);
	}

	/**
	 * Always yields a Mutable, even when the original is Immutable.
	 */
	public static Vec2 copyOf(Vec2 original)
	{
		return Vec2.Mutable.copyOf(original);
	}

	public static float computeDotProduct(Vec2 a, Vec2 b)
	{
		return a.x * b.x + a.y * b.y;
	}

	/**
	 * Returns 1, -1 or 0: positive when the vectors point into the same half-plane, zero when
	 * perpendicular.
	 */
	public static float computeDotProductSign(Vec2 a, Vec2 b)
	{
		return Math.signum(computeDotProduct(a, b));
	}

	public static <T extends Vec2> T lerp(Class<T> subType, Vec2 a, Vec2 b, float t)
	{
		return newOf(subType, fp.lerp(a.x, b.x, t), fp.lerp(a.y, b.y, t));
	}

	/**
	 * An empty iterable yields the zero vector.
	 */
	public static <T extends Vec2, U extends Vec2> T computeSum(Class<T> subType, Iterable<U> values)
	{
		float sumX = 0f;
		float sumY = 0f;

		for (U vec : values)
		{
			sumX += vec.x;
			sumY += vec.y;
		}

		return Vec2.newOf(subType, sumX, sumY);
	}

	public static <T extends Vec2, U extends Vec2> T computeAvg(Class<T> subType, Iterable<U> values)
	{
		float sumX = 0f;
		float sumY = 0f;
		int valueCount = 0;

		for (U vec : values)
		{
			sumX += vec.x;
			sumY += vec.y;
			++valueCount;
		}

		// Unlike Vector3fOps.computeAvg, which gives NaN, an empty input throws here.
		if (valueCount == 0)
		{
			throw new IllegalArgumentException("valueCount == 0");
		}

		return Vec2.newOf(subType, sumX / valueCount, sumY / valueCount);
	}

	/**
	 * Returns the point of the ray closest to refPoint. Example: origin (0,0), direction (2,0),
	 * refPoint (3,4) gives delta (3,4), dot 6 > 0, projection (2,0)·6/4 = (3,0). With refPoint
	 * (-1,5) the dot is -2, so a Mutable copy of the origin is returned.
	 */
	public static Vec2 computePointProjOnRay(Vec2 refPoint, Vec2 rayOrigin, Vec2 rayDirVec)
	{
		if (refPoint == null) throw new NullArgumentException("refPoint");

		if (rayOrigin == null) throw new NullArgumentException("rayOrigin");

		if (rayDirVec == null) throw new NullArgumentException("rayDirVec");

		if (rayDirVec.isEqualTo(0f, 0f))
			throw new IllegalArgumentException("'rayDirVec' must be of non-zero length.");

		Vec2 rayOriginToRefPoint = rayOrigin.deltaTo(refPoint);

		if (computeDotProduct(rayOriginToRefPoint, rayDirVec) > 0f)
			return new Mutable().set(rayOrigin).add(copyOf(rayOriginToRefPoint).projOnAxis(rayDirVec));

		return Vec2.copyOf(rayOrigin);
	}

	/**
	 * Implementations either write in place and return this (Mutable) or return a new instance
	 * (Immutable).
	 */
	public abstract Vec2 set(float x, float y);

	/**
	 * Exact float comparison with no tolerance; NaN components never compare equal.
	 */
	public final boolean isEqualTo(float otherX, float otherY)
	{
		if (x != otherX) return false;

		if (y != otherY) return false;

		return true;
	}

	public final boolean isEqualTo(Vec2 other)
	{
		return isEqualTo(other.x, other.y);
	}

	/**
	 * Both subclasses return other minus this as a new Immutable.
	 */
	public abstract Vec2 deltaTo(Vec2 other);

	public final float[] toFloatArray()
	{
		return new float[] {x, y};
	}

	public String toString()
	{
		return String.format("[%s, %s]", fp.toString(x, 2), fp.toString(y, 2));
	}

	@Override
	public final float getX()
	{
		return x;
	}

	@Override
	public final float getY()
	{
		return y;
	}

	/**
	 * A null component keeps its current value.
	 */
	public final Vec2 set(Float x, Float y)
	{
		return set(x != null ? x : this.x, y != null ? y : this.y);
	}

	public float getSqrMagnitude()
	{
		return x * x + y * y;
	}

	public float getMagnitude()
	{
		return fp.sqrRoot(getSqrMagnitude());
	}

	public final Vec2 set(float[] xy)
	{
		return set(xy[0], xy[1]);
	}

	public final Vec2 set(Vec2 other)
	{
		return set(other.x, other.y);
	}

	public final Vec2 add(float x, float y)
	{
		return set(this.x + x, this.y + y);
	}

	public final Vec2 sub(float x, float y)
	{
		return add(-x, -y);
	}

	public final Vec2 mul(float x, float y)
	{
		return set(this.x * x, this.y * y);
	}

	/**
	 * A zero divisor gives an infinite reciprocal rather than an exception.
	 */
	public final Vec2 div(float x, float y)
	{
		return mul(1f / x, 1f / y);
	}

	public final Vec2 add(Vec2 other)
	{
		return add(other.x, other.y);
	}

	public final Vec2 sub(Vec2 other)
	{
		return sub(other.x, other.y);
	}

	public final Vec2 mul(Vec2 other)
	{
		return mul(other.x, other.y);
	}

	public final Vec2 div(Vec2 other)
	{
		return div(other.x, other.y);
	}

	public final Vec2 mul(float value)
	{
		return mul(value, value);
	}

	public final Vec2 div(float value)
	{
		return div(value, value);
	}

	public final float sqrDistTo(Vec2 other)
	{
		return deltaTo(other).getSqrMagnitude();
	}

	public final float distTo(Vec2 other)
	{
		return deltaTo(other).getMagnitude();
	}

	/**
	 * Example: this (3,4), axis (2,0): dot 6 over 4 scales the axis by 1.5, giving (3,0).
	 */
	public final Vec2 projOnAxis(Vec2 axisVector)
	{
		if (axisVector.isEqualTo(0f, 0f)) throw new ZeroLengthVectorArgumentException();

		// The snapshot is needed because set(axisVector) overwrites this on a Mutable before the
		// dot product is taken.
		Vec2.Immutable subjectVectorCopy = Immutable.from(this);

		return set(axisVector)
			.mul(computeDotProduct(subjectVectorCopy, axisVector) /
				computeDotProduct(axisVector, axisVector));
	}

	/**
	 * Removes the component along the normal. Example: (3,4) with normal (0,1) projects to (0,4),
	 * leaving (3,0); the projection runs on a separate Immutable so this is unchanged until sub.
	 */
	public final Vec2 projOnPlane(Vec2 planeNormalVector)
	{
		Vec2 projOnNormalToPlane = Immutable.from(this).projOnAxis(planeNormalVector);

		return sub(projOnNormalToPlane);
	}

	public final Vector2f toJavaxCounterpart()
	{
		return new Vector2f(x, y);
	}

	/**
	 * Thrown without a message when the axis is the zero vector.
	 */
	private static final class ZeroLengthVectorArgumentException extends IllegalArgumentException
	{
	}

	@com.misarel.mx.java.markerAnnotations.Immutable
	public static final class Immutable extends Vec2
	{
		/**
		 * Shared constants; set on them returns new instances, so they cannot be altered through
		 * these methods.
		 */
		public static final Immutable ZERO = new Immutable(0, 0);
		public static final Immutable ONE = new Immutable(1, 1);
		public static final Immutable RIGHT = new Immutable(1, 0);
		public static final Immutable LEFT = new Immutable(-1, 0);
		public static final Immutable UP = new Immutable(0, 1);
		public static final Immutable DOWN = new Immutable(0, -1);

		/**
		 * Cached on first get, which holds only because x and y no longer change once the instance
		 * has been handed out.
		 */
		private final LazyInit<Float> sqrMagnitude = new LazyInit<Float>()
		{
			@Override
			protected Float onInitialize()
			{
				return Immutable.super.getSqrMagnitude();
			}
		};

		/**
		 * Built from the cached square so the sum of squares is computed once.
		 */
		private final LazyInit<Float> magnitude = new LazyInit<Float>()
		{
			@Override
			protected Float onInitialize()
			{
				return fp.sqrRoot(sqrMagnitude.get());
			}
		};

		public Immutable(float x, float y)
		{
			super(x, y);
		}

		@Deprecated
		public Immutable()
		{
			// Components stay NaN until assigned.
			this(Float.NaN, Float.NaN);
		}

		public static Vec2.Immutable from(IVector2f original)
		{
			if (original == null) throw new NullArgumentException("original");

			// An Immutable argument is returned as-is rather than copied.
			if (original instanceof Vec2.Immutable) return (Vec2.Immutable) original;

			return new Vec2.Immutable(original.getX(), original.getY());
		}

		public static Vec2.Immutable fromJavaxCounterpart(Vector2f original)
		{
			if (original == null) throw new NullArgumentException("original");

			return new Vec2.Immutable(original.x, original.y);
		}

		@Override
		public float getSqrMagnitude()
		{
			return sqrMagnitude.get();
		}

		@Override
		public float getMagnitude()
		{
			return magnitude.get();
		}

		@Override
		public Vec2 set(float x, float y)
		{
			return new Vec2.Immutable(x, y);
		}

		@Override
		public Vec2 deltaTo(Vec2 other)
		{
			return new Vec2.Immutable(other.x - x, other.y - y);
		}
	}

	public static final class Mutable extends Vec2
	{
		public Mutable(float x, float y)
		{
			super(x, y);
		}

		public static Vec2.Mutable fromValue(Vec2.Immutable arg) {
			return new Vec2.Mutable(arg.x, arg.y);
		}

		public static Vec2.Mutable copyOf(Vec2 original) {
			return new Vec2.Mutable(original.x, original.y);
		}

		public Mutable()
		{
			this(Float.NaN, Float.NaN);
		}

		@Override
		public Vec2 set(float x, float y)
		{
			this.x = x;
			this.y = y;

			return this;
		}

		@Override
		public Vec2 deltaTo(Vec2 other)
		{
			// Returns an Immutable, so the delta is independent of this vector's later changes.
			return new Vec2.Immutable(other.x - x, other.y - y);
		}

		/**
		 * Snapshot of the current components; later set calls do not affect it.
		 */
		public Vec2.Immutable toValue()
		{
			return new Vec2.Immutable(x, y);
		}
	}

	public enum Mode
	{
		VECTOR,
		POINT
	}
}
