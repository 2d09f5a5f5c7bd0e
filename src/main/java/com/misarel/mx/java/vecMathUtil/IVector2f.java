/*
 * Gives read-only access to the x and y of a 2D vector.
 */
package com.misarel.mx.java.vecMathUtil;

public interface IVector2f
{
    float getX();
    float getY();
}
