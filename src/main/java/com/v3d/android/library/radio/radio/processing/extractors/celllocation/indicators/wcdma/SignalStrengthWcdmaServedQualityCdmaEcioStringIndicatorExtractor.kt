/*
 * Reads an integer indicator from a SignalStrength by passing a fixed position to the inherited
 * extractValue.
 */
package com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.wcdma

import android.telephony.SignalStrength

import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.commons.SignalStrengthIndicatorExtractor

class SignalStrengthWcdmaServedQualityCdmaEcioStringIndicatorExtractor : SignalStrengthIndicatorExtractor<Int>() {
    override fun extract(source: SignalStrength): Int? {
        return extractValue(source, INDEX)
    }

    companion object {
        /**
         * This is the only setting that sets this extractor apart from the dBm (3) and dual-string
         * (5) variants.
         */
        private const val INDEX = 4
    }
}
