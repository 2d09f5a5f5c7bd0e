/*
 * Rotates vectors by turning the quaternion into a 3x3 rotation matrix, a new one per call, and
 * transforming the vector in place.
 */
package com.misarel.mx.java.vecMathUtil;

import com.misarel.mx.java.vecmath.Quat4f;
import com.misarel.mx.java.vecmath.Vector3f;
import javax.vecmath.Matrix3f;

public final class TransformOps
{
    private TransformOps() {}

    /** Rotates the vector in place by the (unit) quaternion. */
    public static void rotate(Vector3f subject, Quat4f rotation)
    {
        final Matrix3f m = new Matrix3f();
        m.set(rotation);
        m.transform(subject);
    }
}
