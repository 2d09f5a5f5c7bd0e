/*
 * Range check for TD-SCDMA channel numbers.
 */
package com.v3d.android.library.radio.radio.processing.validators.tdscdma

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorValidator

/**
 * 16-bit TD-SCDMA UARFCN, 0 to 65535.
 */
class TdscdmaUarfcnValidator<S> : IndicatorValidator<S, Int> {

    /**
     * Inclusive: 65535 passes, while 65536 and -1 fail.
     */
    override fun isValid(value: Int, source: S?): Boolean {
        return value in MIN..MAX
    }

    companion object {
        private const val MIN = 0
        private const val MAX = 65535
    }
}
