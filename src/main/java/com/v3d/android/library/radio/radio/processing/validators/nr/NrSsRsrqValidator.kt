/*
 * Range check for NR SS-RSRQ.
 */
package com.v3d.android.library.radio.radio.processing.validators.nr

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorValidator

/**
 * NR SS-RSRQ in dB, -43 to 20.
 */
class NrSsRsrqValidator<S> : IndicatorValidator<S, Int> {

    /**
     * Inclusive: -43 and 20 pass, so positive values are kept, unlike in the CSI-RSRQ check.
     */
    override fun isValid(value: Int, source: S?): Boolean {
        return value in MIN..MAX
    }

    companion object {
        private const val MIN = -43
        private const val MAX = 20
    }
}
