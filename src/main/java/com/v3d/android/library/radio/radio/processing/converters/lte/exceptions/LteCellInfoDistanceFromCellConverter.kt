/*
 * Converts a raw timing-advance count to meters by multiplying it by 78, ignoring the source; for
 * example, 10 gives 780.
 */
package com.v3d.android.library.radio.radio.processing.converters.lte.exceptions

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorConverter

class LteCellInfoDistanceFromCellConverter<S> : IndicatorConverter<S, Int?, Int> {
    companion object {
        private const val CONSTANT = 78
    }

    override fun convert(initialValue: Int, source: S): Int? = (initialValue * CONSTANT)
}
