package com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.lte.exceptions

import android.telephony.SignalStrength

import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.commons.SignalStrengthIndicatorExtractor

/**
 * Extract Lte Signal ServedSignal Level from GW Signal Extras. To read as ServedSignal parameter
 * in terms of called gw providers.
 */
open class SignalStrengthLteServedSignalGwHuaweiStringIndicatorExtractor: SignalStrengthIndicatorExtractor<Int>() {

    companion object {
        /** Index in gw signal format for this value. */
        private const val INDEX = 11
    }

    /**
     * Reads position 11 of the gw layout. This is not the same field as index 11 in the plain
     * layout.
     */
    override fun extract(source: SignalStrength): Int? {
        return extractValue(source, INDEX)
    }
}
