package com.v3d.equalcore.internal.provider.impl.sim.telephony.converter;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.indicator.IndicatorConverter2;
import com.v3d.equalcore.internal.provider.impl.sim.info.SimTelephony;

/**
 * Parse mcc (first three digits) from an operator code
 *
 */
public class MccParser implements IndicatorConverter2<SimTelephony, String, String> {

    /**
     * Parse mcc (first three digits) from an operator code
     */
    @Override
    public @Nullable String convert(@NonNull String simOperator, @NonNull SimTelephony simTelephony) {
        // Any operator code of three characters or fewer, or with a non-digit, yields null, so a
        // bare three-digit code gives no MCC.
        if (TextUtils.isEmpty(simOperator) || simOperator.length() <= 3
                || !TextUtils.isDigitsOnly(simOperator)) {
            return null;
        }

        try {
            // The first three digits are the MCC, e.g. "12345" gives "123".
            return simOperator.substring(0, 3);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
