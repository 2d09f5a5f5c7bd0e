/*
 * Returns true for any string, empty or not, without looking at the SimTelephony argument, so it
 * never rejects a string value.
 */
package com.v3d.equalcore.internal.provider.impl.sim.filter;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.indicator.IndicatorValidator2;
import com.v3d.equalcore.internal.provider.impl.sim.info.SimTelephony;

public class NoOpStringValidator implements IndicatorValidator2<SimTelephony,String> {

    @Override
    public boolean validate(@NonNull String value, @NonNull SimTelephony simTelephony) {
        return true;
    }
}
