/*
 * Maps a raw value to dBm as its absolute value minus 140; 99 and -1 mean unknown and give null.
 */
package com.v3d.android.library.radio.radio.processing.converters.lte

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorConverter
import kotlin.math.abs

open class LteRssiDbmConverter<S> : IndicatorConverter<S, Int?, Int> {
    // Unknown value
    protected val unknownValues = mutableListOf(99, -1)
    override fun convert(initialValue: Int, source: S): Int? {
        return if (!unknownValues.contains(initialValue))
            // Example: 40 and -40 both give -100.
            abs(initialValue) - 140
        else
            null
    }
}
