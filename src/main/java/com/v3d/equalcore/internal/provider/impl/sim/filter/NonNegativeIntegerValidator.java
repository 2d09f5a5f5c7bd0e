/*
 * Accepts zero and positive integers and rejects negatives, so 0 passes and -1 fails. The
 * SimTelephony argument is not consulted.
 */
package com.v3d.equalcore.internal.provider.impl.sim.filter;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.indicator.IndicatorValidator2;
import com.v3d.equalcore.internal.provider.impl.sim.info.SimTelephony;

public class NonNegativeIntegerValidator implements IndicatorValidator2<SimTelephony,Integer>{

    @Override
    public boolean validate(@NonNull Integer value, @NonNull SimTelephony simTelephony) {
        return value >= 0;
    }

}
