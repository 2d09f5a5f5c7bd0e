/*
 * Each method hands its arguments unchanged to the method of the same name on dp.
 */
package com.misarel.mx.java;

/**
 * The double helpers of dp under the name some callers use.
 */
public final class DoubleMath
{
    private DoubleMath() {}

    public static String toString(double value, int nDecimals)
    {
        return dp.toString(value, nDecimals);
    }

    public static double frac01(double value)
    {
        return dp.frac01(value);
    }
}
