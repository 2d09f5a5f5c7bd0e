package com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.lte.exceptions

import android.telephony.SignalStrength

import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.commons.SignalStrengthIndicatorExtractor

/**
 * Extract Lte Signal SNR Level from GW Signal Extras. To read as SNR parameter
 * in terms of called gw providers.
 */
open class SignalStrengthLteSnrGwHuaweiStringIndicatorExtractor: SignalStrengthIndicatorExtractor<Int>() {

    companion object {
        /** Index in gw signal format for this value. */
        private const val INDEX = 13
    }

    /**
     * Reads position 13 of the gw layout; the plain-layout SNR extractor delegates here when "gw"
     * is present.
     */
    override fun extract(source: SignalStrength): Int? {
        return extractValue(source, INDEX)
    }
}
