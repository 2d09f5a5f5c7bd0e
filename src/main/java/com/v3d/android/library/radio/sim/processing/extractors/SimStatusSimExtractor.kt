/*
 * Returns the SIM state constant reported by the resolved TelephonyManager.
 */
package com.v3d.android.library.radio.sim.processing.extractors

import android.content.Context

import com.v3d.android.library.radio.sim.processing.TelephonyManagerWrapper
import com.v3d.android.library.radio.sim.processing.abstracts.SimExtractor

internal class SimStatusSimExtractor(context: Context) : SimExtractor<Int?>(context) {

    override fun extract(source: TelephonyManagerWrapper): Int? {
        val tm = getTelephonyManager(source)
        // The raw TelephonyManager SIM_STATE value is passed through; null only when no manager is
        // resolved.
        return tm?.simState
    }
}
