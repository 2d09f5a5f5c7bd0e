/*
 * Checks a raw Ec/No value: -20 up to -2 passes unchanged, -200 up to -21 is divided by 10, and
 * anything else gives null.
 */
package com.v3d.android.library.radio.radio.processing.converters.wcdma

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorConverter

class WcdmaServedQualityConverter<S> : IndicatorConverter<S, Int?, Int> {

    companion object {

        private const val MIN_ECNO_FIXED = -200

        private const val MIN_ECNO = -20

        private const val MAX_ECNO = -1
    }

    override fun convert(initialValue: Int, source: S): Int? {

        // MAX_ECNO is exclusive, so -1 is rejected; integer division truncates toward zero, so
        // -155 gives -15.
        return if (MIN_ECNO <= initialValue && initialValue < MAX_ECNO) {
            // Value in the accepted range
            initialValue
        } else if (MIN_ECNO_FIXED <= initialValue && initialValue < MIN_ECNO) {
            // Try to convert it to accepted values
            initialValue / 10
        } else {
            null
        }
    }
}
