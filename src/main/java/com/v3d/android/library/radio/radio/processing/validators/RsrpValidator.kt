/*
 * Range check for LTE RSRP.
 */
package com.v3d.android.library.radio.radio.processing.validators

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorValidator

/**
 * LTE RSRP in dBm, -140 to -44.
 */
class RsrpValidator<S> : IndicatorValidator<S, Int> {

    /**
     * Inclusive on both ends: -140 and -44 pass, while -141 and -43 fail.
     */
    override fun isValid(value: Int, source: S?): Boolean {
        return value in MIN..MAX
    }

    companion object {
        private const val MIN = -140
        private const val MAX = -44
    }
}
