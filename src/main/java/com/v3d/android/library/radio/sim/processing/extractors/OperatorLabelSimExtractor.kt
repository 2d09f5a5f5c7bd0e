/*
 * Returns the network operator name from the TelephonyManager that getTelephonyManager resolves
 * for the wrapper.
 */
package com.v3d.android.library.radio.sim.processing.extractors

import android.content.Context

import com.v3d.android.library.radio.sim.processing.TelephonyManagerWrapper
import com.v3d.android.library.radio.sim.processing.abstracts.SimExtractor

internal class OperatorLabelSimExtractor(context: Context) : SimExtractor<String?>(context) {

    override fun extract(source: TelephonyManagerWrapper): String? {
        val tm = getTelephonyManager(source)
        // Null when no manager is resolved; otherwise the platform's reported name is passed
        // through unchanged.
        return tm?.networkOperatorName
    }
}
