/*
 * Reads the long operator name from one CellInfoWcdma's identity; the getter exists only from API
 * P, hence the annotation.
 */
package com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.wcdma

import android.os.Build
import android.telephony.CellInfoWcdma

import androidx.annotation.RequiresApi

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor

/**
 * Long operator name of the cell, or null when unknown.
 */
@RequiresApi(Build.VERSION_CODES.P)
class CellInfoWcdmaOperatorAlphaLongIndicatorExtractor : IndicatorExtractor<CellInfoWcdma, CharSequence> {
    override fun extract(source: CellInfoWcdma): CharSequence? {
        // The name is kept as a CharSequence without conversion, so a missing name is returned as
        // null.
        return source.cellIdentity.operatorAlphaLong
    }
}
