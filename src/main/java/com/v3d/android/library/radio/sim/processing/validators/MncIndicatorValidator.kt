/*
 * Checks a mobile network code string by its length and characters; the source is ignored.
 */
package com.v3d.android.library.radio.sim.processing.validators

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorValidator
import com.v3d.android.library.radio.sim.processing.TelephonyManagerWrapper

/**
 * Accepts an MNC: two or three digits.
 */
internal class MncIndicatorValidator : IndicatorValidator<TelephonyManagerWrapper, String> {
    /**
     * Example: "01" and "260" pass; "1", "0260" and "2a" fail.
     */
    override fun isValid(value: String, source: TelephonyManagerWrapper?): Boolean = value.length in 2..3 && value.all { it.isDigit() }
}
