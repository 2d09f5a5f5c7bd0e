/*
 * Returns the subscription identifier held in the wrapper's simInformation.
 */
package com.v3d.android.library.radio.sim.processing.extractors

import android.content.Context

import com.v3d.android.library.radio.sim.processing.TelephonyManagerWrapper
import com.v3d.android.library.radio.sim.processing.abstracts.SimExtractor

internal class SubscriptionIdentifierSimExtractor(context: Context) : SimExtractor<Int?>(context) {

    override fun extract(source: TelephonyManagerWrapper): Int? {
        // Null when the wrapper has no simInformation; TelephonyManager is not queried at all.
        return source.simInformation?.subscriptionIdentifier
    }
}
