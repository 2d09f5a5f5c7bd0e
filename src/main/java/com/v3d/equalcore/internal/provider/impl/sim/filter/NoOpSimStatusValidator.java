/*
 * Returns true for every EQSimStatus constant it is given and never reads the SimTelephony
 * argument, so it never rejects a SIM status value.
 */
package com.v3d.equalcore.internal.provider.impl.sim.filter;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.result.enums.EQSimStatus;
import com.v3d.equalcore.internal.indicator.IndicatorValidator2;
import com.v3d.equalcore.internal.provider.impl.sim.info.SimTelephony;

public class NoOpSimStatusValidator implements IndicatorValidator2<SimTelephony, EQSimStatus> {

    @Override
    public boolean validate(@NonNull EQSimStatus value, @NonNull SimTelephony simTelephony) {
        return true;
    }

}
