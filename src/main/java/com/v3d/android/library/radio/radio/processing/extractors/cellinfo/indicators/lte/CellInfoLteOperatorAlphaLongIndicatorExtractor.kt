/*
 * Returns the raw CharSequence operator name from the LTE cell identity, leaving the String
 * conversion to a converter such as CharSequenceToStringConverter; this needs API 28.
 */
package com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.lte

import android.os.Build
import android.telephony.CellInfoLte

import androidx.annotation.RequiresApi

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor

/**
 * Long operator name of the cell, or null when unknown.
 */
@RequiresApi(Build.VERSION_CODES.P)
class CellInfoLteOperatorAlphaLongIndicatorExtractor : IndicatorExtractor<CellInfoLte, CharSequence> {
    override fun extract(source: CellInfoLte): CharSequence? {
        return source.cellIdentity.operatorAlphaLong
    }
}
