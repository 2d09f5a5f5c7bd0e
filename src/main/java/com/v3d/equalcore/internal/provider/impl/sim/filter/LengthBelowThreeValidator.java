/*
 * Returns true only for strings of zero, one or two characters, so an empty value passes and "abc"
 * fails. The SimTelephony argument is ignored.
 */
package com.v3d.equalcore.internal.provider.impl.sim.filter;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.indicator.IndicatorValidator2;
import com.v3d.equalcore.internal.provider.impl.sim.info.SimTelephony;

public class LengthBelowThreeValidator implements IndicatorValidator2<SimTelephony,String> {

    @Override
    public boolean validate(@NonNull String value, @NonNull SimTelephony simTelephony) {
        return value.length() < 3;
    }

}
