/*
 * Turns a raw timing-advance count into a distance in meters by multiplying it by 550, ignoring
 * the source.
 */
package com.v3d.android.library.radio.radio.processing.converters.gsm

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorConverter

class GsmDistanceFromCellConverter<S> : IndicatorConverter<S, Int?, Int> {

    companion object {
        private const val CONSTANT = 550
    }

    /**
     * Example: an input of 3 gives 3 * 550 = 1650.
     */
    override fun convert(initialValue: Int, source: S): Int? {
        //Convert TA to meters : substitute TA * 550m
        return (initialValue * CONSTANT)
    }
}
