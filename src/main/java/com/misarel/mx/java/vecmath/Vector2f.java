/*
 * Subclasses the javax.vecmath 2D vector; the constructors forward to it, including a copy from
 * any Tuple2f.
 */
package com.misarel.mx.java.vecmath;

/**
 * A 2D float vector under the library's own name; the maths is javax.vecmath's.
 */
public class Vector2f extends javax.vecmath.Vector2f
{
    public Vector2f() { super(); }
    public Vector2f(float x, float y) { super(x, y); }
    public Vector2f(javax.vecmath.Tuple2f t) { super(t); }
}
