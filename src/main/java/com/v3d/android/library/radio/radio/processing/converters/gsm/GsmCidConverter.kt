/*
 * Range filter for GSM cell ids: a value within 0..MAX_CID passes unchanged, while 70000 or any
 * negative id returns null.
 */
package com.v3d.android.library.radio.radio.processing.converters.gsm

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorConverter

/**
 * Keeps a GSM cell id in its 16-bit range, 0 to 65535; other values give null.
 */
class GsmCidConverter<S> : IndicatorConverter<S, Int?, Int> {
    override fun convert(initialValue: Int, source: S): Int? = initialValue.takeIf { it in 0..MAX_CID }

    companion object {
        private const val MAX_CID = 0xFFFF
    }
}
