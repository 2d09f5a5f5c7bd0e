/*
 * Returns the SIM slot index taken from the wrapper's simInformation.
 */
package com.v3d.android.library.radio.sim.processing.extractors

import android.content.Context

import com.v3d.android.library.radio.sim.processing.TelephonyManagerWrapper
import com.v3d.android.library.radio.sim.processing.abstracts.SimExtractor

internal class SlotIndexSimExtractor(context: Context) : SimExtractor<Int?>(context) {

    override fun extract(source: TelephonyManagerWrapper): Int? {
        // When no value is available through simInformation, the elvis operator yields slot 0
        // instead of null.
        return source.simInformation?.slotIndex ?: 0
    }
}
