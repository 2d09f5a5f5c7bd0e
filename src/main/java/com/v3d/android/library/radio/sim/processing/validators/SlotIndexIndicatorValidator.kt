/*
 * Checks a slot index read from a TelephonyManagerWrapper source; the source argument is ignored.
 */
package com.v3d.android.library.radio.sim.processing.validators

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorValidator
import com.v3d.android.library.radio.sim.processing.TelephonyManagerWrapper

/**
 * Accepts a slot index of 0 or more; -1 means no slot.
 */
internal class SlotIndexIndicatorValidator : IndicatorValidator<TelephonyManagerWrapper, Int> {
    /**
     * Example: 0 and 1 pass; -1 and any other negative fail.
     */
    override fun isValid(value: Int, source: TelephonyManagerWrapper?): Boolean = value >= 0
}
