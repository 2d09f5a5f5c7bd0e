/*
 * Range check for GSM RSSI in dBm.
 */
package com.v3d.android.library.radio.radio.processing.validators.gsm

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorValidator

/**
 * GSM RSSI in dBm, -113 to -51.
 */
class GsmRssiDbmValidator<S> : IndicatorValidator<S, Int> {

    /**
     * Inclusive: -51 passes and -50 fails; the device-specific variant widens the top to -44.
     */
    override fun isValid(value: Int, source: S?): Boolean {
        return value in MIN..MAX
    }

    companion object {
        private const val MIN = -113
        private const val MAX = -51
    }
}
