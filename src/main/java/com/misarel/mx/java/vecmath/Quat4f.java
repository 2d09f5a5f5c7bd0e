/*
 * Subclasses the javax.vecmath quaternion; the constructors forward to it, with components in x,
 * y, z, w order.
 */
package com.misarel.mx.java.vecmath;

/**
 * A quaternion under the library's own name; the maths is javax.vecmath's.
 */
public class Quat4f extends javax.vecmath.Quat4f
{
    public Quat4f() { super(); }
    public Quat4f(float x, float y, float z, float w) { super(x, y, z, w); }
}
