package com.v3d.android.library.radio.sim.processing

import android.telephony.TelephonyManager
import com.v3d.android.library.radio.sim.SimInformation

/**
 * Wrapper used to pass several objects to the processor (the telephonyManager,
 * the telephonyManager created for the subscriptionId, the sim information and the sim slot count)
 */
data class TelephonyManagerWrapper(
    val telephonyManager: TelephonyManager,
    val telephonyManagerForSubId: TelephonyManager?,
    val simInformation: SimInformation?,
    val simSlotCount: Int
)
