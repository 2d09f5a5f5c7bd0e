/*
 * Accepts a served quality value only in the inclusive range -14 to 0, regardless of the source.
 */
package com.v3d.android.library.radio.radio.processing.validators.wcdma

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorValidator

/**
 * [WcdmaServedQualityValidator] valid the GW ServedQuality range [MIN_ECNO] - [MAX_ECNO]
 */
class WcdmaServedQualityValidator<S> : IndicatorValidator<S, Int> {

    /**
     * Both bounds pass: -14 and 0 are valid, while -15 and 1 are not.
     */
    override fun isValid(servedQuality: Int, source: S?): Boolean {
        return servedQuality in MIN_ECNO..MAX_ECNO
    }

    companion object {
        private const val MIN_ECNO = -14
        private const val MAX_ECNO = 0
    }
}
