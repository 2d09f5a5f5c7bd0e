/*
 * Reads an integer indicator from a SignalStrength through the inherited extractValue. It differs
 * from the index-4 variant in this package only by the position it passes.
 */
package com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.wcdma

import android.annotation.TargetApi
import android.os.Build
import android.telephony.SignalStrength

import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.commons.SignalStrengthIndicatorExtractor

/**
 * As for API 17
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
class SignalStrengthWcdmaServedQualityCdmaEcioSonyM5DualStringIndicatorExtractor : SignalStrengthIndicatorExtractor<Int>() {
    override fun extract(source: SignalStrength): Int? {
        return extractValue(source, INDEX)
    }

    companion object {
        /**
         * This position is handed unchanged to extractValue, and callers must handle the nullable
         * Int that comes back.
         */
        private const val INDEX = 5
    }
}
