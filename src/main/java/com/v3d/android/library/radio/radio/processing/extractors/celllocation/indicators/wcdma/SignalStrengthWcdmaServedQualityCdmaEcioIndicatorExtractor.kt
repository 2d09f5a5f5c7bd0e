/*
 * Reads an integer indicator from a SignalStrength by having the injected ReflectionHelper call a
 * method looked up by its name.
 */
package com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.wcdma

import android.telephony.SignalStrength

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor
import com.v3d.android.library.core.reflection.ReflectionHelper

class SignalStrengthWcdmaServedQualityCdmaEcioIndicatorExtractor (private val mSignalStrengthReflectionHelper: ReflectionHelper<SignalStrength>?) : IndicatorExtractor<SignalStrength, Int?> {
    override fun extract(source: SignalStrength): Int? {
        // The safe call and the safe cast both produce null, so a missing helper or a non-Int
        // result gives null instead of an exception.
        return mSignalStrengthReflectionHelper?.getValue(source, METHOD) as? Int
    }

    companion object {

        private const val METHOD = "getCdmaEcio"

    }

}
