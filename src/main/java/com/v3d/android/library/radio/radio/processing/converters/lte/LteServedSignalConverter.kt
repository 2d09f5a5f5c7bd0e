package com.v3d.android.library.radio.radio.processing.converters.lte

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorConverter

open class LteServedSignalConverter<S> : IndicatorConverter<S, Int?, Int> {

    companion object {
        private const val LTE_RSRP_LVL_MAX_VALUE = -2

        private const val LTE_RSRP_LVL_MIN_VALUE = -200

        private const val MAX_RSRP = -44

        private const val MIN_RSRP = -140
    }

    override fun convert(initialValue: Int, source: S): Int? {
        // Any value from -200 to -2 is returned unchanged as RSRP. Only -1, zero, positives and
        // values below -200 reach formatAsRxLevel.
        return formatAsRsrp(initialValue) ?: formatAsRxLevel(initialValue)
    }

    /**
     * Here we have to check bounds values and/or unknown values,
     * in order to set corresponding event's element, if needed
     * @param initialValue value to format as RxLevel
     * @return value formatted as rxLevel, or null
     */
    protected open fun formatAsRxLevel(initialValue : Int) : Int? {
        // Below -140 divides by 10 and truncates toward zero, so -1005 gives -100. A positive
        // value above 140 gives 1050 -> -105. From 44 to 140, except 99, the value is negated.
        // Zero to 43 gives null.
        return when {
            // Native unknown value for RSSI
            initialValue == 99 -> null

            // Value is negative
            initialValue < 0 -> if (initialValue < MIN_RSRP) {
                // ASU value, we convert it to RSRP
                (initialValue / 10.0).toInt()
            } else {
                // Direct RSRP value
                initialValue
            }

            // Value > 140
            initialValue > (-1 * MIN_RSRP) -> (initialValue / -10.0).toInt()

            // Check value range
            initialValue * -1 in MIN_RSRP..MAX_RSRP -> initialValue * -1

            else -> null
        }
    }

    /**
     * Format value, as Lte Rsrp, with checking Bounds
     * @param initialValue value to check
     * @return value that respects bounds, or null
     */
    private fun formatAsRsrp(initialValue : Int) : Int? {
        return initialValue.takeUnless {
            it < LTE_RSRP_LVL_MIN_VALUE || it > LTE_RSRP_LVL_MAX_VALUE
        }
    }
}
