/*
 * Checks a mobile country code string by its length and characters; the source is ignored.
 */
package com.v3d.android.library.radio.sim.processing.validators

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorValidator
import com.v3d.android.library.radio.sim.processing.TelephonyManagerWrapper

/**
 * Accepts an MCC: three digits.
 */
internal class MccIndicatorValidator : IndicatorValidator<TelephonyManagerWrapper, String> {
    /**
     * Example: "310" passes; "31", "3100" and "31a" fail.
     */
    override fun isValid(value: String, source: TelephonyManagerWrapper?): Boolean = value.length == 3 && value.all { it.isDigit() }
}
