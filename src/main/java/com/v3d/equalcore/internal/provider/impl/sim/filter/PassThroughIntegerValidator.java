/*
 * Returns true for every Integer, negative ones included, without looking at the SimTelephony
 * argument, so it never turns a value down.
 */
package com.v3d.equalcore.internal.provider.impl.sim.filter;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.indicator.IndicatorValidator2;
import com.v3d.equalcore.internal.provider.impl.sim.info.SimTelephony;

public class PassThroughIntegerValidator implements IndicatorValidator2<SimTelephony, Integer> {

    @Override
    public boolean validate(@NonNull Integer value, @NonNull SimTelephony simTelephony) {
        return true;
    }
}
