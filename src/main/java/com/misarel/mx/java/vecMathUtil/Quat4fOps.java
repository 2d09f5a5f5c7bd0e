/*
 * Static helpers for Quat4f orientations: setting the identity, rotating the fixed right, up and
 * forward axes by an orientation, recovering w, and measuring the angle between two orientations.
 */
package com.misarel.mx.java.vecMathUtil;

import com.misarel.mx.java.vecmath.Quat4f;
import com.misarel.mx.java.vecmath.Vector3f;

public final class Quat4fOps
{
	private Quat4fOps()
	{
	}

	public static void setToIdentity(Quat4f value)
	{
		value.set(0, 0, 0, 1);
	}

	public static Quat4f newIdentity()
	{
		Quat4f rv = new Quat4f();
		setToIdentity(rv);
		return rv;
	}

	public static Vector3f computeRightFrom(Quat4f orientation)
	{
		Vector3f rv = Vector3fOps.newRight();
		TransformOps.rotate(rv, orientation);
		return rv;
	}

	public static Vector3f computeUpFrom(Quat4f orientation)
	{
		Vector3f rv = Vector3fOps.newUp();
		TransformOps.rotate(rv, orientation);
		return rv;
	}

	public static Vector3f computeForwardFrom(Quat4f orientation)
	{
		Vector3f rv = Vector3fOps.newForward();
		TransformOps.rotate(rv, orientation);
		return rv;
	}

	public static float computeWComponent(float x, float y, float z)
	{
		// Takes the non-negative root of the unit-length rule x²+y²+z²+w²=1; if x²+y²+z² exceeds
		// 1, Math.sqrt yields NaN.
		return (float) Math.sqrt(1f - x * x - y * y - z * z);
	}

	public static float computeDot(Quat4f a, Quat4f b)
	{
		return a.x * b.x + a.y * b.y + a.z * b.z + a.w * b.w;
	}

	// Angle in degrees.
	public static float computeAngle(Quat4f a, Quat4f b)
	{
		// The abs treats q and -q as one rotation, the min keeps rounding from pushing acos past
		// 1, and doubling turns the half-angle into the full angle; identical inputs give 0.
		return (float) Math.acos(Math.min(Math.abs(computeDot(a, b)), 1f)) * 2f * 57.29578f;
	}
}
