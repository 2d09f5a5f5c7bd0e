/*
 * Turns an NR state into the integer stored in KPIs. NONE becomes 0 and the three listed states
 * use their own getValue. Any other state yields null, so callers must handle a null Integer.
 */
package com.v3d.equalcore.internal.provider.mapping.radio;

import androidx.annotation.NonNull;

import com.v3d.android.library.radio.radio.helper.NetworkTypeHelper;

/**
 * Convert NrState to Integer
 */
public class NrStateMapper {

    @NonNull
    public static Integer toNrValue(@NonNull NetworkTypeHelper.NrState nrState) {
        switch (nrState) {
            case NONE:
                return 0;
            case RESTRICTED:
            case NOT_RESTRICTED:
            case CONNECTED:
                return nrState.getValue();
            default:
                return null;
        }
    }
}
