/*
 * Range check for NR cell identities.
 */
package com.v3d.android.library.radio.radio.processing.validators.nr

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorValidator

/**
 * 36-bit NR cell identity, 0 to 68719476735.
 */
class NrNciValidator<S> : IndicatorValidator<S, Long> {

    /**
     * Uses Long because 68719476735 (2^36 − 1) exceeds Int.MAX_VALUE; inclusive, so 68719476736
     * fails.
     */
    override fun isValid(value: Long, source: S?): Boolean {
        return value in MIN..MAX
    }

    companion object {
        private const val MIN = 0L
        private const val MAX = 68719476735L
    }
}
