/*
 * Returns the SIM operator's numeric code, the MCC plus MNC string, from the resolved
 * TelephonyManager.
 */
package com.v3d.android.library.radio.sim.processing.extractors

import android.content.Context

import com.v3d.android.library.radio.sim.processing.TelephonyManagerWrapper
import com.v3d.android.library.radio.sim.processing.abstracts.SimExtractor

internal class OperatorNumericCodeSimExtractor(context: Context) : SimExtractor<String?>(context) {

    override fun extract(source: TelephonyManagerWrapper): String? {
        val tm = getTelephonyManager(source)
        // Null when getTelephonyManager yields no manager; the string is not parsed or checked
        // here.
        return tm?.simOperator
    }
}
