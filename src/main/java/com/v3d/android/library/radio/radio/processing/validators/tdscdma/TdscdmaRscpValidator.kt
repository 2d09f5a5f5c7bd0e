/*
 * Range check for TD-SCDMA RSCP.
 */
package com.v3d.android.library.radio.radio.processing.validators.tdscdma

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorValidator

/**
 * TD-SCDMA RSCP in dBm, -120 to -24.
 */
class TdscdmaRscpValidator<S> : IndicatorValidator<S, Int> {

    /**
     * Inclusive: -24 passes and -23 fails; the bounds match the TD-SCDMA dBm check.
     */
    override fun isValid(value: Int, source: S?): Boolean {
        return value in MIN..MAX
    }

    companion object {
        private const val MIN = -120
        private const val MAX = -24
    }
}
