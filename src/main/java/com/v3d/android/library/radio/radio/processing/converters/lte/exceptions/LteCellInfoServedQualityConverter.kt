/*
 * Replaces the parent's convert to bring raw RSRQ readings into whole dB: -1 gives null, each
 * other input range is scaled or negated to a double, and results outside -19.5 to -3 are dropped.
 */
package com.v3d.android.library.radio.radio.processing.converters.lte.exceptions

import com.v3d.android.library.radio.radio.processing.converters.lte.LteServedQualityConverter

class LteCellInfoServedQualityConverter<S> : LteServedQualityConverter<S>() {

    companion object {
        private const val MAX_RSRQ = -3

        private const val MIN_RSRQ = -20
    }

    override fun convert(initialValue: Int, source: S): Int? {
        if(initialValue != -1) {
            // Example: 40 / -4 = -10 lies strictly between -20 and -3, so it is kept; 100 / -4 =
            // -25 does not, so 100 / -10 = -10 is used instead.
            var transformedRsrq = if (initialValue > 19) { // Treat wrong values if > 19 in mobile Launchers these values are ASU
                (initialValue / -4.0).takeIf { isStrictlyInTheoricalRangePrivate(it) }
                    ?: (initialValue / -10.0)
            } else if (initialValue >= 0) { // Values between [0-19]
                (-1 * initialValue).toDouble()
            } else if (initialValue > -20) { // Native values between [-19-0[
                initialValue.toDouble()
            } else // Values lower than or equal to -20
                (initialValue / 10.0)
            // The lower bound is -19.5, so -19 passes and -20 is rejected; toInt then truncates
            // toward zero.
            if (transformedRsrq < MIN_RSRQ + 0.5 || transformedRsrq > MAX_RSRQ) {
                return null
            }
            return transformedRsrq.toInt()
        }
        return null
    }

    private fun isStrictlyInTheoricalRangePrivate(signal: Double): Boolean {
        return signal > MIN_RSRQ && signal < MAX_RSRQ
    }
}
