/*
 * Reports the device-wide default SMS subscription ID by asking SubscriptionManager directly, so
 * the passed wrapper is never read.
 */
package com.v3d.android.library.radio.sim.processing.extractors

import android.content.Context
import android.os.Build
import android.telephony.SubscriptionManager

import com.v3d.android.library.radio.sim.processing.TelephonyManagerWrapper
import com.v3d.android.library.radio.sim.processing.abstracts.SimExtractor

internal class DefaultSmsSubscriptionIdSimExtractor(context: Context) :
    SimExtractor<Int?>(context) {

    override fun extract(source: TelephonyManagerWrapper): Int? {
        // getDefaultSmsSubscriptionId exists only from API 24 (N), so older versions return null
        // without calling it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return SubscriptionManager.getDefaultSmsSubscriptionId()
        }
        return null
    }
}
