/*
 * Static double helpers for interpolation and remapping, clamping, wrapping into a range, 0-to-1
 * cosine waves, null-tolerant and aggregate min, max, sum and average, enum-driven comparison and
 * in-place IProperty adjustment. remap builds on lerp and inverseLerp, the frac01 and fracEps
 * variants build on frac, and min and max build on their nullable forms.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.exceptions.NotImplementedException;
import com.misarel.mx.java.markerAnnotations.Nullable;
import com.misarel.mx.java.markerAnnotations.PendingTests;

public final class dp {

    private final static boolean OPTIMIZE_TO_STRING_WITH_SPECIFIED_DECIMAL_COUNT = false;

    private dp() {
    }

    /**
     * The result is not clamped: mapping input 0..10 onto 100..200 turns 5 into 150 and 20 into
     * 300.
     */
    public static double remap(double inputLow, double inputHigh, double outputLow, double outputHigh, double value) {

        return lerp(outputLow, outputHigh, inverseLerp(inputLow, inputHigh, value));
    }

    public static int floorToInt(double value) {

        return (int) Math.floor(value);
    }

    public static int ceilToInt(double value) {

        return (int) Math.ceil(value);
    }

    public static double clamp01(double value) {

        return clamp(value, 0.0d, 1.0d);
    }

    /**
     * Shifts by whole multiples of the range and leaves values in [min, max] unchanged. Over 0..1,
     * both 2.5 and -0.5 give 0.5, but 2 gives 1, because values above max land in (min, max].
     */
    public static double frac(double value, double min, double max) {

        double fracRange = max - min;

        if (fracRange == 0) {

            throw new IllegalArgumentException();
        }

        if (value > max) {

            value -= Math.ceil((value - max) / fracRange) * fracRange;
        } else if (value < min) {

            value += Math.ceil((min - value) / fracRange) * fracRange;
        }

        return value;
    }

    /**
     * Folds a max result from frac onto min so the output lies in [min, max); for example, 2 over
     * 0..1 gives 0 rather than 1.
     */
    public static double fracEps(double value, double min, double max) {

        double fracValue = frac(value, min, max);

        if (fracValue == max) {

            fracValue = min;
        }

        return fracValue;
    }

    public static double frac01(double value) {

        return frac(value, 0d, 1d);
    }

    public static double fracEps01(double value) {

        return fracEps(value, 0d, 1d);
    }

    /**
     * Cosine wave with period 1 that ranges over [0, 1]: t = 0 gives 0, 0.25 gives 0.5 and 0.5
     * gives 1.
     */
    public static double sine01(double t) {

        return (Math.cos((t + 0.5d) * (Math.PI * 2d)) + 1d) * 0.5d;
    }

    /**
     * Halving t doubles the period to 2, so t = 1 reaches the peak of 1.
     */
    public static double halfSine01(double t) {

        return sine01(t * 0.5d);
    }

    @PendingTests public static double log(double value, double base) {

        return Math.log(value) / Math.log(base);
    }

    /**
     * A null argument counts as absent, so the other argument is returned; only two nulls give
     * null.
     */
    @Nullable
    public static Double minNullable(@Nullable Double a, @Nullable Double b) {

        if (a == null) {

            return b;
        } else {

            return (b != null ? Math.min(a, b) : a);
        }
    }

    @Nullable
    public static Double maxNullable(@Nullable Double a, @Nullable Double b) {

        if (a == null) {

            return b;
        } else {

            return (b != null ? Math.max(a, b) : a);
        }
    }

    @PendingTests public static double min(Iterable<Double> nonNullValues) {

        Double result = null;

        for (Double value : nonNullValues) {

            result = minNullable(result, value);
        }

        return result;
    }

    @PendingTests public static double max(Iterable<Double> nonNullValues) {

        Double result = null;

        for (Double value : nonNullValues) {

            result = maxNullable(result, value);
        }

        return result;
    }

    public static double sum(Iterable<Double> nonNullValues) {

        double result = 0.0d;

        for (Double value : nonNullValues) {

            result += value;
        }

        return result;
    }

    public static double avg(Iterable<Double> nonNullValues) {

        double result = 0.0d;

        int valueCount = 0;

        for (Double value : nonNullValues) {

            result += value;

            valueCount++;
        }

        // Empty input is rejected here instead of dividing 0 by 0; sum, by contrast, returns 0 for
        // empty input.
        if (valueCount < 1) {

            throw new IllegalArgumentException("valueCount < 1");
        }

        result = result / valueCount;

        return result;
    }

    /**
     * Reads the property, adds delta and writes the value back, then returns the same property so
     * calls can chain.
     */
    public static IProperty<Double> addTo(IProperty<Double> property, double delta) {

        double value = property.get().doubleValue();

        value += delta;

        property.set(value);

        return property;
    }

    public static IProperty<Double> subtractFrom(IProperty<Double> property, double delta) {

        return addTo(property, -delta);
    }

    public static String toString(double value, int nDecimals) {

        // Formats in the default locale, so the decimal separator may vary.
        return String.format("%." + nDecimals + "f", value);
    }

    public static boolean evaluate(double a, ValueComparisonOperator operator, double b) {

        boolean result = true;

        // EQUAL_TO and NOT_EQUAL compare exactly, so NaN is never equal and 0.0 equals -0.0; an
        // operator without a case throws NotImplementedException.
        switch (operator) {

            case LESS_THAN:

                result = (a < b);
                break;
            case LESS_OR_EQUAL_TO:

                result = (a <= b);
                break;
            case EQUAL_TO:

                result = (a == b);
                break;
            case EQUAL_OR_GREATER_THAN:

                result = (a >= b);
                break;
            case GREATER_THAN:

                result = (a > b);
                break;
            case NOT_EQUAL:

                result = (a != b);
                break;

            default:

                throw new NotImplementedException();
        }

        return result;
    }

    public static double clamp(double value, double min, double max) {

        if (value < min) {

            return min;
        } else if (value > max) {

            return max;
        } else {

            return value;
        }
    }

    /**
     * Gives the unclamped fraction of value along a to b; equal a and b divide by zero and give
     * infinity or NaN.
     */
    public static double inverseLerp(double a, double b, double value) {

        return (value - a) / (b - a);
    }

    public static double lerp(double a, double b, double t) {

        return a + t * (b - a);
    }

    public static double pow2(double value) {

        return (value * value);
    }
}
