/*
 * Immutable percentage value stored already multiplied by 100, built from a fraction or a ratio
 * and rendered through DoubleMath with a trailing percent sign.
 */
package com.misarel.mx.java;

public final class Percentage
{
    public static final int DEFAULT_DECIMAL_COUNT = 0;
    
    private final double value;
    
    private Percentage(final double value)
    {
        this.value = value;
    }
    
    /**
     * Example: fromFraction(0.25) stores 25.0.
     */
    public static Percentage fromFraction(final double value)
    {
        return new Percentage(value * 100);
    }
    
    /**
     * Plain double division: a zero denominator gives infinity or NaN rather than an exception.
     */
    public static Percentage fromFraction(final double numerator, final double denominator)
    {
        return fromFraction(numerator / denominator);
    }
    
    public int toInt()
    {
        // The cast truncates toward zero: 12.9 becomes 12 and -12.9 becomes -12.
        return (int) value;
    }
    
    public String toString(final int nDecimals)
    {
        return DoubleMath.toString(value, nDecimals) + "%";
    }
    
    @Override
    public String toString()
    {
        return toString(DEFAULT_DECIMAL_COUNT);
    }
}
