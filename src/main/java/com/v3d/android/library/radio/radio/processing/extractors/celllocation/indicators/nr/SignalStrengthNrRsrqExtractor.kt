/*
 * Returns the NR SS-RSRQ from the first CellSignalStrengthNr entry, in list order. It yields null
 * when no NR entry is present, for example while camped on LTE only.
 */
package com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.nr

import android.os.Build
import android.telephony.CellSignalStrengthNr
import android.telephony.SignalStrength

import androidx.annotation.RequiresApi

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor

/**
 * Extracts RSRQ
 */
@RequiresApi(Build.VERSION_CODES.Q)
class SignalStrengthNrRsrqExtractor: IndicatorExtractor<SignalStrength, Int> {

    override fun extract(source: SignalStrength): Int? {
        // Only the first NR entry is read; the value is passed through unchanged, without range
        // checking.
        return source
            .cellSignalStrengths
            .filterIsInstance<CellSignalStrengthNr>().firstOrNull()?.ssRsrq
    }
}
