/*
 * Holds x and y in final fields set once by the constructor, so readers through IVector2f always
 * see the same values.
 */
package com.misarel.mx.java.vecMathUtil;

/**
 * A 2D vector whose values never change.
 */
public final class ImmutableVector2f implements IVector2f
{
    private final float x;
    private final float y;

    public ImmutableVector2f(float x, float y)
    {
        this.x = x;
        this.y = y;
    }

    @Override
    public float getX()
    {
        return x;
    }

    @Override
    public float getY()
    {
        return y;
    }
}
