/*
 * Range check for RNC ids.
 */
package com.v3d.android.library.radio.radio.processing.validators

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorValidator

/**
 * UMTS radio network controller id, 0 to 4095.
 */
class RncValidator<S> : IndicatorValidator<S, Int> {

    /**
     * Inclusive; 4095 is 2^12 − 1, so 4096 is refused, as is -1.
     */
    override fun isValid(value: Int, source: S?): Boolean {
        return value in MIN..MAX
    }

    companion object {
        private const val MIN = 0
        private const val MAX = 4095
    }
}
