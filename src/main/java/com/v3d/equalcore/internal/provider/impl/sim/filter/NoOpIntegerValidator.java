/*
 * Returns true for any Integer it receives, negative or zero included, without using the
 * SimTelephony argument, so no integer is ever turned down.
 */
package com.v3d.equalcore.internal.provider.impl.sim.filter;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.indicator.IndicatorValidator2;
import com.v3d.equalcore.internal.provider.impl.sim.info.SimTelephony;

public class NoOpIntegerValidator implements IndicatorValidator2<SimTelephony, Integer> {

    @Override
    public boolean validate(@NonNull Integer value, @NonNull SimTelephony simTelephony) {
        return true;
    }
}
