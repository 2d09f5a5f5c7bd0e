/*
 * Range check for the distance between device and cell.
 */
package com.v3d.android.library.radio.radio.processing.validators

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorValidator

/**
 * Distance to the cell in metres derived from the timing advance, 0 to 100000.
 */
class DistanceFromCellValidator<S> : IndicatorValidator<S, Int> {

    /**
     * Inclusive: 100000 metres passes, 100001 fails, and negative distances are always rejected.
     */
    override fun isValid(value: Int, source: S?): Boolean {
        return value in MIN..MAX
    }

    companion object {
        private const val MIN = 0
        private const val MAX = 100000
    }
}
