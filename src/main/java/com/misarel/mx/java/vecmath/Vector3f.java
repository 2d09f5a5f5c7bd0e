/*
 * Subclasses the javax.vecmath 3D vector; the constructors forward to it, and the Tuple3f one
 * copies its three components.
 */
package com.misarel.mx.java.vecmath;

/**
 * A 3D float vector under the library's own name; the maths is javax.vecmath's.
 */
public class Vector3f extends javax.vecmath.Vector3f
{
    public Vector3f() { super(); }
    public Vector3f(float x, float y, float z) { super(x, y, z); }
    public Vector3f(javax.vecmath.Tuple3f t) { super(t); }
}
