/*
 * Immutable pair of float limits given in either order. The lower and upper limits are recomputed
 * with min and max on every call, so contains is inclusive whatever the order. For example,
 * FloatRange(5, 2) contains both 2 and 5.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.markerAnnotations.Immutable;

@Immutable
public final class FloatRange {
    public final float LimitA;
    public final float LimitB;

    public FloatRange(final float limitA, final float limitB) {
        LimitA = limitA;
        LimitB = limitB;
    }

    public float getLowerLimit() {
        return Math.min(LimitA, LimitB);
    }

    public float getUpperLimit() {
        return Math.max(LimitA, LimitB);
    }

    public boolean contains(final float value) {
        return value >= getLowerLimit()
                && value <= getUpperLimit();
    }
}
