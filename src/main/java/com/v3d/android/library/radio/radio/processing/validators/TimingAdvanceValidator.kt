/*
 * Range check for timing advance readings.
 */
package com.v3d.android.library.radio.radio.processing.validators

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorValidator

/**
 * Timing advance, 0 to 1282 (the LTE maximum; GSM stops at 219).
 */
class TimingAdvanceValidator<S> : IndicatorValidator<S, Int> {

    /**
     * One inclusive range serves all technologies, so a GSM value of 500 still passes; 1283 fails.
     */
    override fun isValid(value: Int, source: S?): Boolean {
        return value in MIN..MAX
    }

    companion object {
        private const val MIN = 0
        private const val MAX = 1282
    }
}
