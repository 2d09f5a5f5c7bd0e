/*
 * Reads the coarse signal level from one CellInfoTdscdma and hands it to the indicator pipeline
 * unchanged.
 */
package com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.tdscdma

import android.os.Build
import android.telephony.CellInfoTdscdma

import androidx.annotation.RequiresApi

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor

/**
 * Signal level, 0 to 4.
 */
@RequiresApi(Build.VERSION_CODES.Q)
class CellInfoTdscdmaLevelIndicatorExtractor : IndicatorExtractor<CellInfoTdscdma, Int> {
    override fun extract(source: CellInfoTdscdma): Int? {
        // The getter returns a primitive, so the result is never null even though the declared
        // type allows null.
        return source.cellSignalStrength.level
    }
}
