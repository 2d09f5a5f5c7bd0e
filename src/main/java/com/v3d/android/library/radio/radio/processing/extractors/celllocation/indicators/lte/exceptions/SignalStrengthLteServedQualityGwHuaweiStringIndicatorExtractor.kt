package com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.lte.exceptions

import android.telephony.SignalStrength

import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.commons.SignalStrengthIndicatorExtractor

/**
 * Extract Lte Signal ServedQuality Level from GW Signal Extras. To read as ServedQuality parameter
 * in terms of called gw providers.
 */
open class SignalStrengthLteServedQualityGwHuaweiStringIndicatorExtractor: SignalStrengthIndicatorExtractor<Int>() {

    companion object {
        /** Index in gw signal format for this value. */
        private const val INDEX = 12
    }

    /**
     * Reads position 12 of the gw layout, between ServedSignal at 11 and SNR at 13.
     */
    override fun extract(source: SignalStrength): Int? {
        return extractValue(source, INDEX)
    }
}
