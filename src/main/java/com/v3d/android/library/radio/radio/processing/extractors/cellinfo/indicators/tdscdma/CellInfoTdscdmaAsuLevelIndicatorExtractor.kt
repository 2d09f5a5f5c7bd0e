/*
 * Reads the ASU level from one CellInfoTdscdma's signal strength and hands it to the indicator
 * pipeline unchanged.
 */
package com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.tdscdma

import android.os.Build
import android.telephony.CellInfoTdscdma

import androidx.annotation.RequiresApi

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor

/**
 * Signal strength as an ASU level.
 */
@RequiresApi(Build.VERSION_CODES.Q)
class CellInfoTdscdmaAsuLevelIndicatorExtractor : IndicatorExtractor<CellInfoTdscdma, Int> {
    override fun extract(source: CellInfoTdscdma): Int? {
        // No cast is needed here, unlike the NR extractors, because CellInfoTdscdma already types
        // its signal strength as CellSignalStrengthTdscdma.
        return source.cellSignalStrength.asuLevel
    }
}
