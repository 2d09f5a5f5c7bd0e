/*
 * Returns how many phone slots the resolved TelephonyManager reports.
 */
package com.v3d.android.library.radio.sim.processing.extractors

import android.content.Context
import android.os.Build

import com.v3d.android.library.radio.sim.processing.TelephonyManagerWrapper
import com.v3d.android.library.radio.sim.processing.abstracts.SimExtractor

internal class PhoneCountSimExtractor(context: Context) : SimExtractor<Int?>(context) {

    override fun extract(source: TelephonyManagerWrapper): Int? {
        val tm = getTelephonyManager(source)
        // phoneCount needs API 23 (M); below that, or with no manager, the result is null.
        if (tm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return tm.phoneCount
        }
        return null
    }
}
