package com.v3d.android.library.radio.radio.processing.converters.lte.exceptions

import com.v3d.android.library.radio.radio.processing.converters.lte.LteServedSignalConverter

class LteCellInfoServedSignalConverter<S> : LteServedSignalConverter<S>() {
    companion object {
        private const val LTE_RSRP_LVL_MAX_VALUE = -2

        private const val LTE_RSRP_LVL_MIN_VALUE = -200

        private const val MAX_RSRP = -44

        private const val MIN_RSRP = -140
    }

    /**
     * The inherited convert only calls this for values outside -200 to -2. Above 140, dividing by
     * 4 is tried first, so 400 gives -100. 600 would give -150, which is out of range, so it falls
     * back to dividing by 10 and gives -60.
     */
    override fun formatAsRxLevel(initialValue : Int) : Int? {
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
            initialValue > (-1 * MIN_RSRP) -> (initialValue / -4.0).takeIf { isStrictlyInTheoricalRangePrivate(it) }?.toInt()
                ?: (initialValue / -10.0).toInt()

            // Check value range
            initialValue * -1 in MIN_RSRP..MAX_RSRP -> (initialValue * -1.0).toInt()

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

    /**
     * Both bounds are exclusive, so -44.0 and -140.0 fail.
     */
    fun isStrictlyInTheoricalRangePrivate(signal: Double): Boolean {
        return signal > MIN_RSRP && signal < MAX_RSRP
    }
}
