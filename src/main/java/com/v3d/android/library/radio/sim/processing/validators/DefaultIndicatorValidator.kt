/*
 * Validity rule for text read from telephony.
 */
package com.v3d.android.library.radio.sim.processing.validators

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorValidator
import com.v3d.android.library.radio.sim.processing.TelephonyManagerWrapper

/**
 * Accepts any non-empty text.
 */
internal class DefaultIndicatorValidator : IndicatorValidator<TelephonyManagerWrapper, String> {
    /**
     * Only the length is checked, so " " passes while "" fails; the source is not read.
     */
    override fun isValid(value: String, source: TelephonyManagerWrapper?): Boolean = value.isNotEmpty()
}
