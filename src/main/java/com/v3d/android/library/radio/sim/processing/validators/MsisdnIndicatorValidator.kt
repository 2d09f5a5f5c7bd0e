/*
 * Checks a phone number string; the source is ignored and the characters are not checked.
 */
package com.v3d.android.library.radio.sim.processing.validators

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorValidator
import com.v3d.android.library.radio.sim.processing.TelephonyManagerWrapper

/**
 * Accepts any phone number that is not blank.
 */
internal class MsisdnIndicatorValidator : IndicatorValidator<TelephonyManagerWrapper, String> {
    /**
     * Example: "" and "   " fail; "abc" passes because digits are not required.
     */
    override fun isValid(value: String, source: TelephonyManagerWrapper?): Boolean = value.isNotBlank()
}
