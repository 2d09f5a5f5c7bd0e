/*
 * Open extractor returning the GSM timing advance from the signal strength, which needs API 26.
 * The distance extractor subclasses it to reuse the same raw value.
 */
package com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.gsm

import android.os.Build
import android.telephony.CellInfoGsm

import androidx.annotation.RequiresApi

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor

/**
 * Timing advance of the serving GSM cell, unconverted.
 */
@RequiresApi(Build.VERSION_CODES.O)
open class CellInfoGsmTimingAdvanceIndicatorExtractor : IndicatorExtractor<CellInfoGsm, Int> {
    override fun extract(source: CellInfoGsm): Int? {
        return source.cellSignalStrength.timingAdvance
    }
}
