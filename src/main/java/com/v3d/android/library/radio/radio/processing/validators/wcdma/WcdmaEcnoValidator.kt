/*
 * Accepts a WCDMA Ec/No value only when it lies in the inclusive range -23 to 1, and ignores the
 * source.
 */
package com.v3d.android.library.radio.radio.processing.validators.wcdma

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorValidator

class WcdmaEcnoValidator<S> : IndicatorValidator<S, Int> {

    override fun isValid(ecno: Int, source: S?): Boolean {
        return ecno in ECNO_MIN..ECNO_MAX
    }

    companion object {
        const val ECNO_MAX = 1L
        const val ECNO_MIN = -23L
    }
}
