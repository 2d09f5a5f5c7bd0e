/*
 * Range check for NR CSI-RSRQ.
 */
package com.v3d.android.library.radio.radio.processing.validators.nr

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorValidator

/**
 * NR CSI-RSRQ in dB, -20 to -3.
 */
class NrCsiRsrqValidator<S> : IndicatorValidator<S, Int> {

    /**
     * Inclusive, with the same bounds as LTE RSRQ: -20 and -3 pass, while -21 and -2 fail.
     */
    override fun isValid(value: Int, source: S?): Boolean {
        return value in MIN..MAX
    }

    companion object {
        private const val MIN = -20
        private const val MAX = -3
    }
}
