/*
 * Accepts strings of at most three characters, empty included, so "abc" passes here but fails the
 * below-three check. SimTelephony is not consulted.
 */
package com.v3d.equalcore.internal.provider.impl.sim.filter;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.indicator.IndicatorValidator2;
import com.v3d.equalcore.internal.provider.impl.sim.info.SimTelephony;

public class MaxLength3Validator implements IndicatorValidator2<SimTelephony,String>{

    @Override
    public boolean validate(@NonNull String value, @NonNull SimTelephony simTelephony) {
        return value.length() <= 3;
    }

}
