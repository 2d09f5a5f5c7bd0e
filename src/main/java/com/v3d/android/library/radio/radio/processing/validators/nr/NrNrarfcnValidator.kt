/*
 * Range check for NR channel numbers.
 */
package com.v3d.android.library.radio.radio.processing.validators.nr

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorValidator

/**
 * NR absolute radio frequency channel number, 0 to 3279165.
 */
class NrNrarfcnValidator<S> : IndicatorValidator<S, Int> {

    /**
     * Inclusive: 0 and 3279165 pass and 3279166 fails; the maximum still fits in an Int.
     */
    override fun isValid(value: Int, source: S?): Boolean {
        return value in MIN..MAX
    }

    companion object {
        private const val MIN = 0
        private const val MAX = 3279165
    }
}
