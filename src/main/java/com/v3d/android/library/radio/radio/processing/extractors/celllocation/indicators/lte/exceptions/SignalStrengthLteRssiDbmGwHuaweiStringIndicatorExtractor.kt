package com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.lte.exceptions

import android.telephony.SignalStrength

import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.commons.SignalStrengthIndicatorExtractor

/**
 * Extract Lte Signal RSSI Dbm Level from GW Signal Extras. To read as RSSI/dBm parameter
 * in terms of called gw providers.
 */
open class SignalStrengthLteRssiDbmGwHuaweiStringIndicatorExtractor: SignalStrengthIndicatorExtractor<Int>() {

    companion object {
        /** Index in gw signal format for this value. */
        private const val INDEX = 10
    }

    /**
     * Reads position 10 of the gw layout; a missing or unparsable field yields whatever
     * extractValue returns, null included.
     */
    override fun extract(source: SignalStrength): Int? {
        return extractValue(source, INDEX)
    }
}
