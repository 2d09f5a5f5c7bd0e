/*
 * Pairs a time with a value as final public fields, fixed at construction.
 */
package com.misarel.mx.java.timeHandling;

/**
 * A value at a point of time in an animation track.
 */
public final class KeyFrame
{
    public final float Time;
    public final float Value;

    public KeyFrame(float time, float value)
    {
        Time = time;
        Value = value;
    }
}
