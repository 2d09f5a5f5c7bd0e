/*
 * Reads the cell identity from one CellInfoTdscdma and hands it to the indicator pipeline
 * unchanged.
 */
package com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.tdscdma

import android.os.Build
import android.telephony.CellInfoTdscdma

import androidx.annotation.RequiresApi

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor

/**
 * 28-bit UMTS cell identity.
 */
@RequiresApi(Build.VERSION_CODES.Q)
class CellInfoTdscdmaCidIndicatorExtractor : IndicatorExtractor<CellInfoTdscdma, Int> {
    override fun extract(source: CellInfoTdscdma): Int? {
        // A 28-bit value reaches at most 268435455, so it fits in an Int; an unknown value comes
        // back as CellInfo.UNAVAILABLE.
        return source.cellIdentity.cid
    }
}
