/*
 * Range check for LTE SNR.
 */
package com.v3d.android.library.radio.radio.processing.validators

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorValidator

/**
 * LTE reference signal SNR in 0.1 dB units, -200 to 300.
 */
class SnrValidator<S> : IndicatorValidator<S, Int> {

    /**
     * Inclusive bounds in tenths of a dB, so -200..300 means -20 to 30 dB; 301 fails.
     */
    override fun isValid(value: Int, source: S?): Boolean {
        return value in MIN..MAX
    }

    companion object {
        private const val MIN = -200
        private const val MAX = 300
    }
}
