/*
 * Reads the LTE RSSNR from the per-technology signal list that SignalStrength exposes from Android
 * Q onward, without reflection or string parsing.
 */
package com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.lte

import android.os.Build
import android.telephony.CellSignalStrengthLte
import android.telephony.SignalStrength

import androidx.annotation.RequiresApi

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor

/**
 * SignalStrength LTE SNR (RSSNR) indicator extractor with API Q+ support.
 */
@RequiresApi(Build.VERSION_CODES.Q)
internal class SignalStrengthLteSnrIndicatorExtractor : IndicatorExtractor<SignalStrength, Int> {
    override fun extract(source: SignalStrength): Int? {
        // Only the first LTE entry is used; with none in the list the result is null.
        return source.cellSignalStrengths.mapNotNull { it as? CellSignalStrengthLte }.firstOrNull()?.rssnr
    }
}
