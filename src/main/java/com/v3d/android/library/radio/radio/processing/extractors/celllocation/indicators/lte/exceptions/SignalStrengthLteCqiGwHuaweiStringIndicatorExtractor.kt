package com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.lte.exceptions

import android.telephony.SignalStrength

import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.commons.SignalStrengthIndicatorExtractor

/**
 * Extract Lte Signal CQI Level from GW Signal Extras. To read as CQI parameter
 * in terms of called gw providers.
 */
open class SignalStrengthLteCqiGwHuaweiStringIndicatorExtractor: SignalStrengthIndicatorExtractor<Int>() {

    companion object {
        /** Index in gw signal format for this value. */
        private const val INDEX = 14
    }

    /**
     * Reads position 14 of the gw layout; a missing or unparsable field yields whatever
     * extractValue returns, null included.
     */
    override fun extract(source: SignalStrength): Int? {
        return extractValue(source, INDEX)
    }
}
