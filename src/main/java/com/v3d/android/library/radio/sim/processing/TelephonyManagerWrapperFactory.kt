package com.v3d.android.library.radio.sim.processing

import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.telephony.TelephonyManager
import com.v3d.android.library.radio.sim.SimInformation
import com.v3d.android.library.radio.sim.processing.abstracts.SimSourceExtractor

/**
 * Factory class for [TelephonyManagerWrapper]
 */
class TelephonyManagerWrapperFactory(
    private val context: Context,
    private val simSourceExtractor: SimSourceExtractor<TelephonyManagerWrapper>
) : ContextWrapper(context) {

    fun getTelephonyManagerWrapper(
        simInformation: SimInformation?,
        simSlotCount: Int? = null
    ): TelephonyManagerWrapper? {
        // Returns null when the telephony system service is unavailable; no wrapper is built then.
        return (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)?.let { telephonyManager ->
            TelephonyManagerWrapper(
                telephonyManager,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && simInformation != null && simInformation.subscriptionIdentifier != null) {
                    // createForSubscriptionId is only used from API level N onward and with a known
                    // subscription id; otherwise this stays null and extractors fall back via
                    // SimExtractor.getTelephonyManager.
                    telephonyManager.createForSubscriptionId(simInformation.subscriptionIdentifier)
                } else {
                    null
                },
                simInformation,
                simSlotCount ?: getSimSlotCount()
            )
        }
    }

    /**
     * Returns 0 when no phone count processor is set or no wrapper can be built.
     */
    fun getSimSlotCount(): Int {
        // A slot count of 0 is passed so that building the wrapper does not ask for the slot count again
        return simSourceExtractor.phoneCountSimKpiProcessor?.process(getTelephonyManagerWrapper(null, 0)) ?: 0
    }
}
