/*
 * Normalises an LTE RSRQ reading to negative dB, accepting either sign.
 */
package com.v3d.android.library.radio.radio.processing.converters.lte

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorConverter

/**
 * LTE RSRQ in dB. -20 to -3 is kept; 3 to 20, reported without its sign, is negated. Other values,
 * such as -1 or the unavailable value, give null.
 */
open class LteServedQualityConverter<S> : IndicatorConverter<S, Int?, Int> {
    override fun convert(initialValue: Int, source: S): Int? {
        // The first branch keeps -20..-3. The second matches 3..20, the negated range, and flips
        // the sign, so 12 gives -12. Values from -2 to 2, and anything beyond 20 in magnitude,
        // give null.
        return when (initialValue) {
            in MIN_RSRQ..MAX_RSRQ -> initialValue
            in -MAX_RSRQ..-MIN_RSRQ -> -initialValue
            else -> null
        }
    }

    companion object {
        private const val MAX_RSRQ = -3
        private const val MIN_RSRQ = -20
    }
}
