/*
 * Non-generic counterpart of GsmRssiDbmConverter, mapping ASU or dBm readings with the same
 * formula and constants.
 */
package com.v3d.android.library.radio.radio.processing.converters.wcdma

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorConverter

/**
 * Converts an ASU level (0 to 31) to dBm: -113 + 2 * asu. 99, the unknown value, gives null; a
 * negative value is already in dBm and is kept. Not bound to a source type, so one instance serves
 * CellInfoWcdma and SignalStrength alike.
 */
class WcdmaRssiDbmConverter : IndicatorConverter<Any?, Int?, Int> {
    override fun convert(initialValue: Int, source: Any?): Int? {
        return when {
            // Negative input returns first and untouched, so -85 stays -85.
            initialValue < 0 -> initialValue
            // For example, 10 gives -93; 32, 99 and anything higher give null.
            initialValue in 0..MAX_ASU -> MIN_DBM + 2 * initialValue
            else -> null
        }
    }

    companion object {
        private const val MAX_ASU = 31
        private const val MIN_DBM = -113
    }
}
