/*
 * Reads the cell identifier from a GSM cell location and returns the platform value as is, boxed
 * into an Integer, with no range check applied here.
 */
package com.v3d.equalcore.internal.provider.impl.radio.monitoring.v2.gsmcell;

import android.telephony.gsm.GsmCellLocation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.indicator.IndicatorExtractor2;

public class GsmCellIdExtractor implements IndicatorExtractor2<GsmCellLocation, Integer> {

    @Nullable
    @Override
    public Integer resolve(@NonNull GsmCellLocation gsmCellLocation) {
        return gsmCellLocation.getCid();
    }
}
