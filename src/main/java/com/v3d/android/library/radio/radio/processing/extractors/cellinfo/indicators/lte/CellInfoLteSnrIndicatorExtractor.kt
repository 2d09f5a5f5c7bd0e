/*
 * Hands one CellInfoLte's RSSNR to the indicator pipeline unscaled, so callers must divide by ten
 * themselves.
 */
package com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.lte

import android.os.Build
import android.telephony.CellInfoLte

import androidx.annotation.RequiresApi

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor

/**
 * Reference signal SNR in 0.1 dB units.
 */
@RequiresApi(Build.VERSION_CODES.O)
class CellInfoLteSnrIndicatorExtractor : IndicatorExtractor<CellInfoLte, Int> {
    override fun extract(source: CellInfoLte): Int? {
        // For example, a value of 125 means 12.5 dB; an unknown reading comes back as
        // CellInfo.UNAVAILABLE, never null.
        return source.cellSignalStrength.rssnr
    }
}
