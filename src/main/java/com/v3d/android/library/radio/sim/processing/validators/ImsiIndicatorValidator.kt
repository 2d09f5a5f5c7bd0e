/*
 * Checks an IMSI string by its length and characters only; the source argument is never consulted.
 */
package com.v3d.android.library.radio.sim.processing.validators

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorValidator
import com.v3d.android.library.radio.sim.processing.TelephonyManagerWrapper

/**
 * Accepts an IMSI: 6 to 15 digits.
 */
internal class ImsiIndicatorValidator : IndicatorValidator<TelephonyManagerWrapper, String> {
    /**
     * Example: "123456" passes; "12345" and a 16-digit string fail, as does "12345a".
     */
    override fun isValid(value: String, source: TelephonyManagerWrapper?): Boolean = value.length in 6..15 && value.all { it.isDigit() }
}
