/*
 * Double-precision range that starts undefined and grows as values are passed to encapsulate.
 * Until the first value arrives, the limit, span, interpolation and contains methods throw
 * InvalidOperationException. encapsulate only ever widens the limits through min and max.
 * copyStateFrom replaces all three fields at once.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.exceptions.InvalidOperationException;

public final class DpRange {
    private boolean isDefined;
    private double lowerLimit;
    private double upperLimit;

    public boolean isDefined() {
        return isDefined;
    }

    /**
     * False indicates that {@link #getLowerLimit()} and {@link #getUpperLimit()} are equal; True indicates that they
     * have different values.
     */
    public boolean hasSpan() {
        // Does not check isDefined; on a range that was never defined both limits hold their
        // default 0.0, so this returns false.
        return lowerLimit != upperLimit;
    }

    public double getLowerLimit() {
        assertIsDefined();
        return lowerLimit;
    }

    public double getUpperLimit() {
        assertIsDefined();
        return upperLimit;
    }

    public double getSpan() {
        assertIsDefined();
        return upperLimit - lowerLimit;
    }

    public double lerp(double t) {
        assertIsDefined();
        return dp.lerp(lowerLimit, upperLimit, t);
    }

    public double inverseLerp(double value) {
        assertIsDefined();
        assertHasSpan();
        // Needs distinct limits, so a range holding a single point cannot be inverted and throws
        // instead.
        return dp.inverseLerp(lowerLimit, upperLimit, value);
    }

    public boolean contains(double value) {
        assertIsDefined();

        // Both ends are inclusive: for [2, 5], the values 2 and 5 are contained and 5.1 is not.
        if (value < lowerLimit)
            return false;
        else if (value > upperLimit)
            return false;
        return true;
    }

    /**
     * Stretches the range if necessary to encompass the provided value.
     *
     * @param value The value to encapsulate within this range's limits.
     */
    public void encapsulate(double value) {
        // Example: encapsulate(4) on an undefined range gives [4, 4]; then encapsulate(1) gives
        // [1, 4]; then encapsulate(3) leaves it at [1, 4].
        if (isDefined) {
            lowerLimit = Math.min(lowerLimit, value);
            upperLimit = Math.max(upperLimit, value);
        } else {
            isDefined = true;
            upperLimit = value;
            lowerLimit = value;
        }
    }

    /**
     * Also copies the undefined state, so copying from an empty range makes this range undefined
     * again.
     */
    public void copyStateFrom(DpRange other) {
        this.isDefined = other.isDefined;
        this.lowerLimit = other.lowerLimit;
        this.upperLimit = other.upperLimit;
    }

    private void assertIsDefined() {
        if (!isDefined())
            throw new InvalidOperationException("!isDefined()");
    }

    private void assertHasSpan() {
        if (!hasSpan())
            throw new InvalidOperationException("!hasSpan()");
    }
}
