/*
 * Accepts a cell identifier only when it lies strictly between 0 and 65535; the source object is
 * not consulted.
 */
package com.v3d.equalcore.internal.provider.impl.radio.monitoring.v2.filter;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.indicator.IndicatorValidator2;

/**
 * Ensure that we get a valid CellId
 */
public class ValidCellIdChecker<S> implements IndicatorValidator2<S, Integer> {

    @Override
    public boolean validate(@NonNull Integer cellIdValue, @NonNull S source) {

        // Valid range is 1 to 65534: 0 and 65535 fail while 300 passes, and a null value would
        // throw when unboxed.
        return cellIdValue < 65535 && cellIdValue > 0;
    }
}
