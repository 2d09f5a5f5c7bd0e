/*
 * Returns the raw CharSequence operator name from the cell identity, leaving the String conversion
 * to a converter such as CharSequenceToStringConverter; getOperatorAlphaLong needs API 28.
 */
package com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.gsm

import android.os.Build
import android.telephony.CellInfoGsm

import androidx.annotation.RequiresApi

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor

/**
 * Long operator name of the cell, or null when unknown.
 */
@RequiresApi(Build.VERSION_CODES.P)
class CellInfoGsmOperatorAlphaLongIndicatorExtractor : IndicatorExtractor<CellInfoGsm, CharSequence> {
    override fun extract(source: CellInfoGsm): CharSequence? {
        return source.cellIdentity.operatorAlphaLong
    }
}
