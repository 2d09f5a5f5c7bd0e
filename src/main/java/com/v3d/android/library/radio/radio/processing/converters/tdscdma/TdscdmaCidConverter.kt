/*
 * Range-checks a 28-bit cell identity and keeps its low 16 bits. For example, 0xFFFFFFF gives
 * 0xFFFF; negative values and 0x10000000 or more give null.
 */
package com.v3d.android.library.radio.radio.processing.converters.tdscdma

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorConverter

/**
 * The cell id is the low 16 bits of the 28-bit UMTS cell identity, as for WCDMA. Values out of 0
 * to 2^28 - 1 give null.
 */
class TdscdmaCidConverter<S> : IndicatorConverter<S, Int?, Int> {
    override fun convert(initialValue: Int, source: S): Int? =
            initialValue.takeIf { it in 0..MAX_UCID }?.and(0xFFFF)

    companion object {
        private const val MAX_UCID = 0xFFFFFFF
    }
}
