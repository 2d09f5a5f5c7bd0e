/*
 * Reads the location area code from a GSM cell location and boxes it unchanged; unlike
 * ValidLacChecker, no range check is made here.
 */
package com.v3d.equalcore.internal.provider.impl.radio.monitoring.v2.gsmcell;

import android.telephony.gsm.GsmCellLocation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.indicator.IndicatorExtractor2;

/**
 * LAC extractor GSM (only)
 */
public class GsmLacExtractor implements IndicatorExtractor2<GsmCellLocation, Integer> {

    @Nullable
    @Override
    public Integer resolve(@NonNull GsmCellLocation gsmCellLocation) {
        return gsmCellLocation.getLac();
    }
}
