/*
 * Extracts the LTE served quality from the SignalStrength toString text. Texts containing "gw" go
 * to the parent class, and other texts are read at a fixed token.
 */
package com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.lte

import android.telephony.SignalStrength

import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.lte.exceptions.SignalStrengthLteServedQualityGwHuaweiStringIndicatorExtractor

/**
 * SignalStrength LTE Served Quality indicator extractor with toString parsing.
 */
internal class SignalStrengthLteServedQualityStringIndicatorExtractor : SignalStrengthLteServedQualityGwHuaweiStringIndicatorExtractor() {
    /**
     * With no "gw" in the text, the eleventh space-separated token (INDEX 10) is parsed.
     */
    override fun extract(source: SignalStrength): Int? =
        if (source.toString().contains("gw")) {
            super.extract(source)
        } else {
            extractValue(source, INDEX)
        }

    companion object {
        private const val INDEX = 10
    }
}
