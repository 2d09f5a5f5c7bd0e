/*
 * Range check for NR CSI-RSRP.
 */
package com.v3d.android.library.radio.radio.processing.validators.nr

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorValidator

/**
 * NR CSI-RSRP in dBm, -156 to -31.
 */
class NrCsiRsrpValidator<S> : IndicatorValidator<S, Int> {

    /**
     * Inclusive: -156 and -31 pass, while -157 and -30 fail; this is wider than the LTE RSRP
     * bounds.
     */
    override fun isValid(value: Int, source: S?): Boolean {
        return value in MIN..MAX
    }

    companion object {
        private const val MIN = -156
        private const val MAX = -31
    }
}
