/*
 * Gets an integer from a SignalStrength by asking an optional ReflectionHelper to invoke a method
 * named in METHOD.
 */
package com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.wcdma

import android.telephony.SignalStrength

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor
import com.v3d.android.library.core.reflection.ReflectionHelper

class SignalStrengthWcdmaServedQualityWcdmaEcioIndicatorExtractor (private val mSignalStrengthReflectionHelper: ReflectionHelper<SignalStrength>?) : IndicatorExtractor<SignalStrength, Int?> {
    override fun extract(source: SignalStrength): Int? {
        // The result is null when no helper was supplied or the call returns anything other than
        // an Int, such as a Long or null.
        return mSignalStrengthReflectionHelper?.getValue(source, METHOD) as? Int
    }

    companion object {

        private const val METHOD = "getWcdmaEcio"

    }

}
