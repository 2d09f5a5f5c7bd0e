/*
 * Reads the long operator name from one CellInfoTdscdma's identity and keeps it as a CharSequence
 * for the indicator pipeline.
 */
package com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.tdscdma

import android.os.Build
import android.telephony.CellInfoTdscdma

import androidx.annotation.RequiresApi

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor

/**
 * Long operator name of the cell, or null when unknown.
 */
@RequiresApi(Build.VERSION_CODES.Q)
class CellInfoTdscdmaOperatorAlphaLongIndicatorExtractor : IndicatorExtractor<CellInfoTdscdma, CharSequence> {
    override fun extract(source: CellInfoTdscdma): CharSequence? {
        // The name is passed through unconverted, so a missing name is returned as null rather
        // than as empty text.
        return source.cellIdentity.operatorAlphaLong
    }
}
