/*
 * Passes the SNR through unchanged except Int.MAX_VALUE, which becomes null; other values are not
 * range-checked.
 */
package com.v3d.android.library.radio.radio.processing.converters.lte

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorConverter

/**
 * LTE RSSNR from SignalStrength, in 0.1 dB units. The unavailable value (Int.MAX_VALUE) gives null.
 */
class LteSignalStrengthSnrConverter<S> : IndicatorConverter<S, Int?, Int> {
    override fun convert(initialValue: Int, source: S): Int? = initialValue.takeIf { it != Int.MAX_VALUE }
}
