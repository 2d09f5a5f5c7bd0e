/*
 * Range check for NR SS-SINR.
 */
package com.v3d.android.library.radio.radio.processing.validators.nr

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorValidator

/**
 * NR SS-SINR in dB, -23 to 40.
 */
class NrSsSinrValidator<S> : IndicatorValidator<S, Int> {

    /**
     * Inclusive: 40 passes and 41 fails; the lower end of -23 matches the CSI-SINR check.
     */
    override fun isValid(value: Int, source: S?): Boolean {
        return value in MIN..MAX
    }

    companion object {
        private const val MIN = -23
        private const val MAX = 40
    }
}
