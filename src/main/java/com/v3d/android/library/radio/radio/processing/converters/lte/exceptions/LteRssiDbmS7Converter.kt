/*
 * Subclass of LteRssiDbmConverter that returns negative input before the parent's conversion runs;
 * zero and positive values follow the parent's rules.
 */
package com.v3d.android.library.radio.radio.processing.converters.lte.exceptions

import com.v3d.android.library.radio.radio.processing.converters.lte.LteRssiDbmConverter

/**
 * Samsung S7 devices report the LTE RSSI already in dBm: a negative value is kept as it is, others
 * are converted as usual.
 */
class LteRssiDbmS7Converter<S> : LteRssiDbmConverter<S>() {
    override fun convert(initialValue: Int, source: S): Int? =
            if (initialValue < 0) initialValue else super.convert(initialValue, source)
}
