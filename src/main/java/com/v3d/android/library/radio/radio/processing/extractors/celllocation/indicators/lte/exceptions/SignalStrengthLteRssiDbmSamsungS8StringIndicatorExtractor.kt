package com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.lte.exceptions

import android.telephony.SignalStrength

import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.commons.SignalStrengthIndicatorExtractor

/**
 * Extract Lte Signal RSSI Dbm Level from the Samsung S8 signal strength string. To read as RSSI/dBm parameter.
 */
class SignalStrengthLteRssiDbmSamsungS8StringIndicatorExtractor: SignalStrengthIndicatorExtractor<Int>() {

    companion object {
        /** Index in toString format for this value. */
        private const val INDEX = 9
    }

    /**
     * Reads position 9 of the plain toString layout, not the gw layout used by the GwHuawei
     * extractors.
     */
    override fun extract(source: SignalStrength): Int? {
        return extractValue(source, INDEX)
    }
}
