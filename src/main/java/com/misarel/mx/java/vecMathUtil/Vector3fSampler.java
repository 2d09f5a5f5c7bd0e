/*
 * ObjectSampler for Vector3f whose enqueue stores a copy of each value, so later changes to the
 * caller's vector leave the samples intact; enqueueDirect stores the given instance itself.
 */
package com.misarel.mx.java.vecMathUtil;

import com.misarel.mx.java.miscUtil.ObjectSampler;
import com.misarel.mx.java.vecmath.Vector3f;

public final class Vector3fSampler extends ObjectSampler<Vector3f>
{
	public Vector3fSampler(int maxCapacity)
	{
		super(maxCapacity);
	}

	@Override
	public void enqueue(Vector3f value)
	{
		super.enqueue(new Vector3f(value));
	}

	public void enqueueDirect(Vector3f value)
	{
		super.enqueue(value);
	}
}
