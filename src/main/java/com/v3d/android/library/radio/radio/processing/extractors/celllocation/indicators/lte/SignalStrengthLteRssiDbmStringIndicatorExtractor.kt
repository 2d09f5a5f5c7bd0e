/*
 * Parses the LTE RSSI in dBm out of the SignalStrength toString text, deferring to the parent
 * class when that text contains "gw".
 */
package com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.lte

import android.telephony.SignalStrength

import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.lte.exceptions.SignalStrengthLteRssiDbmGwHuaweiStringIndicatorExtractor

/**
 * SignalStrength LTE RSSI (dBm) indicator extractor with toString parsing.
 */
internal class SignalStrengthLteRssiDbmStringIndicatorExtractor : SignalStrengthLteRssiDbmGwHuaweiStringIndicatorExtractor() {
    override fun extract(source: SignalStrength): Int? =
        if (source.toString().contains("gw")) {
            super.extract(source)
        } else {
            // Otherwise extractValue reads the token at zero-based position INDEX, the ninth entry
            // of the space-separated text.
            extractValue(source, INDEX)
        }

    companion object {
        private const val INDEX = 8
    }
}
