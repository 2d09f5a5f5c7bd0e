/*
 * Classifies an int by its sign.
 */
package com.misarel.mx.java;

/**
 * The sign of a number, with its value as an int factor.
 */
public enum Sign
{
    NEGATIVE(-1),
    ZERO(0),
    POSITIVE(1);

    public final int IntValue;

    Sign(int intValue)
    {
        IntValue = intValue;
    }

    public static Sign from(int value)
    {
        // from(-7) gives NEGATIVE, whose IntValue of -1 can be multiplied in; from(0) gives ZERO.
        return value < 0 ? NEGATIVE : value > 0 ? POSITIVE : ZERO;
    }
}
