/*
 * Range check for NR CSI-SINR.
 */
package com.v3d.android.library.radio.radio.processing.validators.nr

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorValidator

/**
 * NR CSI-SINR in dB, -23 to 23.
 */
class NrCsiSinrValidator<S> : IndicatorValidator<S, Int> {

    /**
     * Inclusive and symmetric: -23 and 23 pass and 24 fails, unlike SS-SINR, which goes up to 40.
     */
    override fun isValid(value: Int, source: S?): Boolean {
        return value in MIN..MAX
    }

    companion object {
        private const val MIN = -23
        private const val MAX = 23
    }
}
