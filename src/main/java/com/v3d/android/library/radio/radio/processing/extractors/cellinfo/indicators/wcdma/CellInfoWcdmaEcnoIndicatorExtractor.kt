/*
 * Reads the Ec/No from one CellInfoWcdma's signal strength; the getter exists only from API R,
 * hence the annotation.
 */
package com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.wcdma

import android.os.Build
import android.telephony.CellInfoWcdma

import androidx.annotation.RequiresApi

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor

/**
 * Ec/No in dB.
 */
@RequiresApi(Build.VERSION_CODES.R)
class CellInfoWcdmaEcnoIndicatorExtractor : IndicatorExtractor<CellInfoWcdma, Int> {
    override fun extract(source: CellInfoWcdma): Int? {
        // The getter returns a primitive, so the result is never null; an unknown reading comes
        // back as CellInfo.UNAVAILABLE.
        return source.cellSignalStrength.ecNo
    }
}
