/*
 * Reads the RSCP from one CellInfoTdscdma's signal strength and hands it to the indicator pipeline
 * unchanged.
 */
package com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.tdscdma

import android.os.Build
import android.telephony.CellInfoTdscdma

import androidx.annotation.RequiresApi

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor

/**
 * RSCP in dBm.
 */
@RequiresApi(Build.VERSION_CODES.Q)
class CellInfoTdscdmaRscpIndicatorExtractor : IndicatorExtractor<CellInfoTdscdma, Int> {
    override fun extract(source: CellInfoTdscdma): Int? {
        // The getter returns a primitive, so the result is never null; an unknown reading comes
        // back as CellInfo.UNAVAILABLE.
        return source.cellSignalStrength.rscp
    }
}
