/*
 * Accepts every Integer value whatever its sign or size, and never reads the SimTelephony
 * argument, so validating with it never rejects an integer.
 */
package com.v3d.equalcore.internal.provider.impl.sim.filter;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.indicator.IndicatorValidator2;
import com.v3d.equalcore.internal.provider.impl.sim.info.SimTelephony;

public class NoOpIntegerCheck implements IndicatorValidator2<SimTelephony, Integer> {

    @Override
    public boolean validate(@NonNull Integer value, @NonNull SimTelephony simTelephony) {
        return true;
    }
}
