/*
 * Wider range check for the GSM served signal on one family of devices.
 */
package com.v3d.android.library.radio.radio.processing.validators.gsm.exceptions

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorValidator

/**
 * GSM served signal in dBm on Samsung devices, which report up to -44: -113 to -44.
 */
class GsmServedSignalSamsungValidator<S> : IndicatorValidator<S, Int> {

    /**
     * Inclusive: -48 passes here but fails the standard -113..-51 check; -43 is refused.
     */
    override fun isValid(value: Int, source: S?): Boolean {
        return value in MIN..MAX
    }

    companion object {
        private const val MIN = -113
        private const val MAX = -44
    }
}
