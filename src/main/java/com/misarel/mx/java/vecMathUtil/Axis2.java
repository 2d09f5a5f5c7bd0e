/*
 * Maps each 2D axis to a new unit vector on every call: X to (1, 0), Y to (0, 1).
 */
package com.misarel.mx.java.vecMathUtil;

import com.misarel.mx.java.vecmath.Vector2f;

public enum Axis2
{
    X,
    Y;

    /** The unit vector along this axis. */
    public Vector2f toVector2f()
    {
        return this == X ? new Vector2f(1, 0) : new Vector2f(0, 1);
    }
}
