/*
 * Open base for the per-technology MNC converters. convert range-checks the integer with takeIf,
 * then pads it to a minimum width of two, so a three-digit MNC passes unchanged; a failed check
 * returns null.
 */
package com.v3d.android.library.radio.radio.processing.converters.abstracts

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorConverter
import com.v3d.android.library.radio.extensions.pad

/**
 * Formats a numeric MNC on at least two digits, e.g. 1 gives "01" and 260 gives "260". Values out
 * of 0 to 999, such as the platform's unavailable value, give null.
 */
open class RadioMncConverter<S> : IndicatorConverter<S, Int?, String> {
    override fun convert(initialValue: Int, source: S): String? =
            initialValue.takeIf { it in 0..999 }?.pad(2)
}
