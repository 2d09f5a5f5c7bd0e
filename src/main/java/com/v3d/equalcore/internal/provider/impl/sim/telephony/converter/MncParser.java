package com.v3d.equalcore.internal.provider.impl.sim.telephony.converter;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.indicator.IndicatorConverter2;
import com.v3d.equalcore.internal.provider.impl.sim.info.SimTelephony;

/**
 * Parse mnc (digits after the first three) from an operator code
 *
 */
public class MncParser implements IndicatorConverter2<SimTelephony, String, String> {

    /**
     * Parse mnc (digits after the first three) from an operator code
     */
    @Override
    public @Nullable String convert(@NonNull String simOperator, @NonNull SimTelephony simTelephony) {
        // Three characters or fewer leave nothing after the MCC, so null is returned. Unlike
        // MccParser, non-digit input is not rejected.
        if (TextUtils.isEmpty(simOperator) || simOperator.length() <= 3) {
            return null;
        }
        try {
            // Everything after the third character is returned, so a two- or three-digit MNC
            // passes through unchanged, e.g. "12345" gives "45".
            return simOperator.substring(3);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
