/*
 * Hands one CellInfoLte's RSRQ to the indicator pipeline exactly as the platform reports it, in
 * raw platform units.
 */
package com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.lte

import android.os.Build
import android.telephony.CellInfoLte

import androidx.annotation.RequiresApi

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor

/**
 * RSRQ, unconverted.
 */
@RequiresApi(Build.VERSION_CODES.O)
class CellInfoLteServedQualityIndicatorExtractor : IndicatorExtractor<CellInfoLte, Int> {
    override fun extract(source: CellInfoLte): Int? {
        // The getter returns a primitive, so the result is never null; an unknown reading comes
        // back as CellInfo.UNAVAILABLE.
        return source.cellSignalStrength.rsrq
    }
}
