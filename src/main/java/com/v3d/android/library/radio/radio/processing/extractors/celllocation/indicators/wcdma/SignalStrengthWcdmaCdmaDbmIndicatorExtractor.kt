/*
 * Reads one integer indicator from a SignalStrength by passing a fixed position to the inherited
 * extractValue, so the result may be null.
 */
package com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.wcdma

import android.telephony.SignalStrength

import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.commons.SignalStrengthIndicatorExtractor

class SignalStrengthWcdmaCdmaDbmIndicatorExtractor : SignalStrengthIndicatorExtractor<Int>() {
    override fun extract(source: SignalStrength): Int? {
        return extractValue(source, INDEX)
    }

    companion object {
        /**
         * This position is the only thing that sets this extractor apart from its index-based
         * siblings, which use 4 and 5.
         */
        private const val INDEX = 3
    }
}
