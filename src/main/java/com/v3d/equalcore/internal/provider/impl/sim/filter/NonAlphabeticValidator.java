/*
 * Rejects a string holding at least one ASCII letter, A to Z in either case, anywhere in it.
 * "12-34" passes, "12a" fails, and accented letters pass.
 */
package com.v3d.equalcore.internal.provider.impl.sim.filter;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.indicator.IndicatorValidator2;
import com.v3d.equalcore.internal.provider.impl.sim.info.SimTelephony;

public class NonAlphabeticValidator implements IndicatorValidator2<SimTelephony,String>{

    @Override
    public boolean validate(@NonNull String value, @NonNull SimTelephony simTelephony) {
        return !value.matches(".*[a-zA-Z]+.*");
    }

}
