/*
 * Float counterparts of the dp helpers, plus vector magnitude, 0-to-255 channel conversion,
 * parsing and sign. Several of them, such as floorToInt, log and toString, widen to double,
 * delegate to dp and narrow the result. The two Func1 constants wrap clamps as reusable functions,
 * and increase and decrease update an IProperty in place without returning it.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.markerAnnotations.Nullable;
import com.misarel.mx.java.markerAnnotations.PendingTests;

public final class fp {

    /**
     * Unboxes its argument; -2 gives 0, and NaN stays NaN because Math.max returns NaN.
     */
    public static final Func1<Float, Float> CLAMP_FUNC_NON_NEGATIVE = new Func1<Float, Float>() {

        @Override
        public Float invoke(Float aFloat) {

            return Math.max(0.0f, aFloat);
        }
    };

    public static final Func1<Float, Float> CLAMP_FUNC_01 = new Func1<Float, Float>() {

        @Override
        public Float invoke(Float aFloat) {

            return fp.clamp01(aFloat);
        }
    };

    private fp() {
    }

    /**
     * The limits may come in either order and both ends count, so isBetween(5, 1, 3) and
     * isBetween(1, 5, 5) are both true.
     */
    public static boolean isBetween(float limitA, float limitB, float value) {

        return (value >= Math.min(limitA, limitB)) && (value <= Math.max(limitA, limitB));
    }

    public static boolean isBetween01(float value) {

        return isBetween(0f, 1f, value);
    }

    /**
     * Computed in double and then narrowed, so results too large for a float become float
     * infinity.
     */
    public static float pow(float base, float exp) {

        double result = Math.pow(base, exp);

        return (float) result;
    }

    public static float sqrRoot(float arg) {

        return (float) Math.sqrt(arg);
    }

    public static float remap(float inputLow, float inputHigh, float outputLow, float outputHigh, float value) {

        return lerp(outputLow, outputHigh, inverseLerp(inputLow, inputHigh, value));
    }

    public static int floorToInt(float value) {

        return dp.floorToInt(value);
    }

    public static int ceilToInt(float value) {

        return dp.ceilToInt(value);
    }

    public static float clamp01(float value) {

        return clamp(value, 0.0f, 1.0f);
    }

    /**
     * Wraps the same way as dp.frac but in float; Math.ceil yields a double, and the compound
     * assignment narrows it back to float. Over 0..1, 2 gives 1, and fracEps turns that into 0.
     */
    public static float frac(float value, float min, float max) {

        float fracRange = max - min;

        if (fracRange == 0f) {

            throw new IllegalArgumentException();
        }

        if (value > max) {

            value -= Math.ceil((value - max) / fracRange) * fracRange;
        } else if (value < min) {

            value += Math.ceil((min - value) / fracRange) * fracRange;
        }

        return value;
    }

    public static float fracEps(float value, float min, float max) {

        float fracValue = frac(value, min, max);

        if (fracValue == max) {

            fracValue = min;
        }

        return fracValue;
    }

    public static float frac01(float value) {

        return frac(value, 0f, 1f);
    }

    public static float fracEps01(float value) {

        return fracEps(value, 0f, 1f);
    }

    public static float sine01(double t) {

        return (float) dp.sine01(t);
    }

    public static float halfSine01(double t) {

        return (float) dp.halfSine01(t);
    }

    /**
     * Dividing by duration makes t count in whole periods; t 3 with duration 2 becomes 1.5, which
     * gives 1.
     */
    public static float sine01(double t, double duration) {

        return sine01(t / duration);
    }

    public static float log(float value, float base) {

        return (float) dp.log(value, base);
    }

    /**
     * The two fixed parameters require at least two arguments; the varargs only lower the running
     * minimum, so (3, 1, 2) gives 1.
     */
    public static float min(float arg0, float arg1, float... otherArgs) {

        float minimum = (arg0 < arg1 ? arg0 : arg1);

        for (float other : otherArgs) {

            if (other < minimum) {

                minimum = other;
            }
        }

        return minimum;
    }

    /**
     * The first element seeds the minimum and each later element goes through Math.min.
     */
    @Nullable
    public static float min(Iterable<Float> values) {

        Float minimum = null;

        for (Float value : values) {

            if (minimum != null) {

                minimum = Math.min(minimum.floatValue(), value.floatValue());
            } else {

                minimum = value;
            }
        }

        return minimum;
    }

    public static float max(float arg0, float arg1, float... otherArgs) {

        float maximum = (arg0 > arg1 ? arg0 : arg1);

        for (float other : otherArgs) {

            if (other > maximum) {

                maximum = other;
            }
        }

        return maximum;
    }

    @Nullable
    public static float max(Iterable<Float> values) {

        Float maximum = null;

        for (Float value : values) {

            if (maximum != null) {

                maximum = Math.max(maximum.floatValue(), value.floatValue());
            } else {

                maximum = value;
            }
        }

        return maximum;
    }

    public static float sum(Iterable<Float> nonNullValues) {

        float result = 0.0f;

        for (Float value : nonNullValues) {

            result += value;
        }

        return result;
    }

    public static float avg(Iterable<Float> nonNullValues) {

        float result = 0.0f;

        int valueCount = 0;

        for (Float value : nonNullValues) {

            result += value;

            valueCount++;
        }

        if (valueCount < 1) {

            throw new IllegalArgumentException("valueCount < 1");
        }

        result = result / valueCount;

        return result;
    }

    /**
     * Scales by 255, truncates toward zero and clamps with IntOps.clamp to 0..255: 0.5 gives 127,
     * 1.2 gives 255 instead of 306, and NaN casts to 0.
     */
    public static int from01ToInt255(float arg01) {

        return IntOps.clamp((int) (arg01 * 255f), 0, 255);
    }

    /**
     * Not an exact inverse of from01ToInt255 because that method truncates; 128 gives about 0.502,
     * and out-of-range ints are clamped, so 300 gives 1.
     */
    @PendingTests public static float fromInt255To01(int arg255) {

        return clamp01(((float) arg255) / 255f);
    }

    /**
     * Euclidean length of (dx, dy); the four-argument forms first take the coordinate differences,
     * so (0,0) to (3,4) gives 25 squared and 5.
     */
    public static float magSquared(float dx, float dy) {

        return squared(dx) + squared(dy);
    }

    public static float mag(float dx, float dy) {

        return fp.sqrRoot(magSquared(dx, dy));
    }

    public static float magSquared(float x0, float y0, float x1, float y1) {

        float dx = (x1 - x0);
        float dy = (y1 - y0);

        return magSquared(dx, dy);
    }

    public static float mag(float x0, float y0, float x1, float y1) {

        float dx = (x1 - x0);
        float dy = (y1 - y0);

        return mag(dx, dy);
    }

    public static String toString(float value, int nDecimals) {

        return dp.toString((double) value, nDecimals);
    }

    @Nullable
    public static Float tryParseFrom(String string) {

        Float result = null;

        try {

            // Float.parseFloat trims whitespace and accepts forms such as "NaN" and "Infinity"; a
            // null string raises NullPointerException, which propagates to the caller.
            result = Float.parseFloat(string);

        } catch (NumberFormatException nfe) {

            // Unparseable input yields null.
        }

        return result;
    }

    /**
     * Unboxes the current value, adds delta and writes the result back; unlike dp.addTo, it
     * returns nothing.
     */
    public static void increase(IProperty<Float> property, float delta) {

        float value = property.get();

        value += delta;

        property.set(value);
    }

    public static void decrease(IProperty<Float> property, float delta) {

        float value = property.get();

        value -= delta;

        property.set(value);
    }

    public static float clamp(float value, float min, float max) {

        if (value < min) {

            return min;
        } else if (value > max) {

            return max;
        } else {

            return value;
        }
    }

    public static float inverseLerp(float a, float b, float value) {

        return (value - a) / (b - a);
    }

    public static float lerp(float a, float b, float t) {

        return a + t * (b - a);
    }

    public static float pow2(float value) {

        return (value * value);
    }

    /**
     * Zero gives positive infinity and -0f gives negative infinity, per IEEE float division.
     */
    public static float reciprocal(float arg) {

        return 1f / arg;
    }

    /**
     * NaN and both zeros fail the two comparisons and give 0.
     */
    public static int sign(float arg) {

        if (arg > 0f) {

            return 1;
        } else if (arg < 0f) {

            return -1;
        } else {

            return 0;
        }
    }

    public static float squared(float arg) {

        return (arg * arg);
    }
}
