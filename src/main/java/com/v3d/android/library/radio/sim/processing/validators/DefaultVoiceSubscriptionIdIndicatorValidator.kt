/*
 * Checks the default voice subscription id read from a TelephonyManagerWrapper source; the source
 * argument is ignored, so only the number decides.
 */
package com.v3d.android.library.radio.sim.processing.validators

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorValidator
import com.v3d.android.library.radio.sim.processing.TelephonyManagerWrapper

/**
 * Accepts a subscription id; -1 (no default subscription) and Int.MAX_VALUE (the default placeholder) are refused.
 */
internal class DefaultVoiceSubscriptionIdIndicatorValidator : IndicatorValidator<TelephonyManagerWrapper, Int> {
    /**
     * Example: 0 and 2 pass; -1 and 2147483647 fail.
     */
    override fun isValid(value: Int, source: TelephonyManagerWrapper?): Boolean = value >= 0 && value != Int.MAX_VALUE
}
