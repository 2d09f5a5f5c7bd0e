/*
 * Filters nothing: every SimStatus read from a TelephonyManagerWrapper is kept, and the source is
 * never consulted.
 */
package com.v3d.android.library.radio.sim.processing.validators

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorValidator
import com.v3d.android.library.radio.sim.SimStatus
import com.v3d.android.library.radio.sim.processing.TelephonyManagerWrapper

/**
 * Accepts every SIM status.
 */
internal class SimStatusIndicatorValidator : IndicatorValidator<TelephonyManagerWrapper, SimStatus> {
    /**
     * Returning true keeps the validator interface without rejecting any value.
     */
    override fun isValid(value: SimStatus, source: TelephonyManagerWrapper?): Boolean = true
}
