/*
 * Range check for LTE cell identities.
 */
package com.v3d.android.library.radio.radio.processing.validators

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorValidator

/**
 * 28-bit E-UTRAN cell identity, 0 to 268435455.
 */
class Cid4GValidator<S> : IndicatorValidator<S, Int> {

    /**
     * Inclusive bounds; 268435455 is 2^28 − 1, so 268435456 fails, as does any negative value.
     */
    override fun isValid(value: Int, source: S?): Boolean {
        return value in MIN..MAX
    }

    companion object {
        private const val MIN = 0
        private const val MAX = 268435455
    }
}
