/*
 * Range check for bandwidth values in kHz.
 */
package com.v3d.android.library.radio.radio.processing.validators

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorValidator

/**
 * LTE cell bandwidth in kHz, 1400 to 20000.
 */
class BandwidthValidator<S> : IndicatorValidator<S, Int> {

    /**
     * Both bounds are inclusive: 1400 and 20000 pass, 1399 and 20001 fail, decided from the value
     * alone.
     */
    override fun isValid(value: Int, source: S?): Boolean {
        return value in MIN..MAX
    }

    companion object {
        private const val MIN = 1400
        private const val MAX = 20000
    }
}
