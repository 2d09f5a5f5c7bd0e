/*
 * Accepts a string only when it is exactly 15 characters long. The SimTelephony argument is never
 * read, so the result depends on the value alone.
 */
package com.v3d.equalcore.internal.provider.impl.sim.filter;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.indicator.IndicatorValidator2;
import com.v3d.equalcore.internal.provider.impl.sim.info.SimTelephony;

public class ImeiValidator implements IndicatorValidator2<SimTelephony,String>{

    @Override
    public boolean validate(@NonNull String value, @NonNull SimTelephony simTelephony) {
        return value.length() == 15;
    }

}
