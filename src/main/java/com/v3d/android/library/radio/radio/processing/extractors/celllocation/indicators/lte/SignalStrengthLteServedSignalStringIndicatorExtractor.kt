/*
 * Extracts the LTE served signal from the SignalStrength toString text. It delegates to the parent
 * class for texts containing "gw" and otherwise parses a fixed token.
 */
package com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.lte

import android.telephony.SignalStrength

import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.lte.exceptions.SignalStrengthLteServedSignalGwHuaweiStringIndicatorExtractor

/**
 * SignalStrength LTE Served Signal indicator extractor with toString parsing.
 */
internal class SignalStrengthLteServedSignalStringIndicatorExtractor : SignalStrengthLteServedSignalGwHuaweiStringIndicatorExtractor() {
    override fun extract(source: SignalStrength): Int? =
            if (source.toString().contains("gw")) {
                super.extract(source)
            } else {
                // INDEX 9 selects the tenth token once the text is split on single spaces.
                extractValue(source, INDEX)
            }

    companion object {
        private const val INDEX = 9
    }
}
