/*
 * Reads the SIM state for the slot of the wrapper's SIM information. It first calls
 * SubscriptionManager's getSimStateForSlotIndex by reflection, with an Int and then a Long
 * parameter type. If both give null or the class cannot be loaded, it falls back to
 * TelephonyManager's getSimState with the slot index. The first non-null state is returned,
 * otherwise null.
 */
package com.v3d.android.library.radio.sim.processing.extractors.reflection

import android.content.Context
import android.telephony.TelephonyManager
import com.v3d.android.library.core.reflection.ReflectionHelper
import com.v3d.android.library.radio.sim.processing.TelephonyManagerWrapper

class SimStatusReflectionExtractor(
    context: Context,
    reflectionHelper: ReflectionHelper<TelephonyManager>
) : SimReflectionExtractor<Int>(context, reflectionHelper) {

    override fun extract(source: TelephonyManagerWrapper): Int? {
        val simInformation = source.simInformation ?: return null

        try {
            // Loading the class by name means a missing class ends in the catch below instead of
            // aborting the extraction.
            val subscriptionManager = Class.forName("android.telephony.SubscriptionManager")
            val value = reflectionHelper.getClassValue(subscriptionManager,
                "getSimStateForSlotIndex",
                "getSimStateForSlotIndexInteger", Array<Class<*>>(1) { Int::class.java },
                simInformation.slotIndex as Any)
            as Int?
            if (value != null) {
                return value
            }

            // Runs only when the Int-typed lookup gave null.
            val longValue = reflectionHelper.getClassValue(
                subscriptionManager, "getSimStateForSlotIndex", "getSimStateForSlotIndexLong",
                Array<Class<*>>(1) { Long::class.java }, simInformation.slotIndex as Any
            ) as Int?
            if (longValue != null) {
                return longValue
            }
        } catch (e: ClassNotFoundException) {
            // SubscriptionManager unavailable: fall back to the subscription id lookup
        }

        // Reached when both slot lookups give null or the class is missing; it needs a
        // slot index, else null.
        val slotIndex = simInformation.slotIndex ?: return null
        return reflectionHelper.getValue(
            source.telephonyManager,
            "getSimState",
            "getSimStateInteger",
            PARAMETERS_SINGLE_INT,
            slotIndex
        ) as Int?
    }
}
