/*
 * Reads the LTE CQI from the SignalStrength toString text. Depending on the text, it uses either
 * the parent's parsing or a fixed token position.
 */
package com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.lte

import android.telephony.SignalStrength

import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.lte.exceptions.SignalStrengthLteCqiGwHuaweiStringIndicatorExtractor

/**
 * SignalStrength LTE CQI indicator extractor with toString parsing.
 */
internal class SignalStrengthLteCqiStringIndicatorExtractor : SignalStrengthLteCqiGwHuaweiStringIndicatorExtractor() {
    override fun extract(source: SignalStrength): Int? =
        if (source.toString().contains("gw")) {
            super.extract(source)
        } else {
            extractValue(source, INDEX)
        }

    companion object {
        private const val INDEX = 12
    }
}
