/*
 * Counterpart of WcdmaCidConverter: it applies the same range check, then shr(16) keeps the upper
 * bits, so 0xFFFFFFF gives 0xFFF. Together the two split one identity.
 */
package com.v3d.android.library.radio.radio.processing.converters.wcdma

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorConverter

/**
 * The RNC id is the high 12 bits of the 28-bit UMTS cell identity: 0x1230045 gives 0x123. Values
 * out of 0 to 2^28 - 1 give null.
 */
class WcdmaRncConverter<S> : IndicatorConverter<S, Int?, Int> {
    override fun convert(initialValue: Int, source: S): Int? =
            initialValue.takeIf { it in 0..MAX_UCID }?.shr(16)

    companion object {
        private const val MAX_UCID = 0xFFFFFFF
    }
}
