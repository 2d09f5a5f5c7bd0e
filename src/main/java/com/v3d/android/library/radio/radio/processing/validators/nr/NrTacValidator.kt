/*
 * Range check for NR tracking area codes.
 */
package com.v3d.android.library.radio.radio.processing.validators.nr

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorValidator

/**
 * 24-bit NR tracking area code, 0 to 16777215.
 */
class NrTacValidator<S> : IndicatorValidator<S, Int> {

    /**
     * Inclusive; 16777215 is 2^24 − 1, so 16777216 fails, as does any negative value.
     */
    override fun isValid(value: Int, source: S?): Boolean {
        return value in MIN..MAX
    }

    companion object {
        private const val MIN = 0
        private const val MAX = 16777215
    }
}
