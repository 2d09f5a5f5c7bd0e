/*
 * Reads the SIM operator name for one subscription by calling TelephonyManager methods through the
 * shared reflection helper. Three lookups run in order, each only when the one before gave null,
 * and the first non-null name is returned.
 */
package com.v3d.android.library.radio.sim.processing.extractors.reflection

import android.content.Context
import android.telephony.TelephonyManager
import com.v3d.android.library.core.reflection.ReflectionHelper
import com.v3d.android.library.radio.sim.processing.TelephonyManagerWrapper

class OperatorLabelReflectionExtractor(
    context: Context,
    reflectionHelper: ReflectionHelper<TelephonyManager>
) : SimReflectionExtractor<String>(context, reflectionHelper) {

    override fun extract(source: TelephonyManagerWrapper): String? {
        // With no SIM information or no subscription id, null is returned before any reflective
        // call is made.
        val subId = source.simInformation?.subscriptionIdentifier?.toInt() ?: return null
        return reflectionHelper.getValue(
            source.telephonyManager, "getSimOperatorName", "getSimOperatorNameInt",
            PARAMETERS_SINGLE_INT,
            subId
        ) as String? ?:
        reflectionHelper.getValue(
            source.telephonyManager, "getSimOperatorName", "getSimOperatorNameLong",
            PARAMETERS_SINGLE_LONG,
            subId.toLong()
        ) as String? ?:
        reflectionHelper.getValue(
            source.telephonyManager, "getSimOperatorNameForSubscription",
            "getSimOperatorNameForSubscription",
            PARAMETERS_SINGLE_INT,
            subId
        ) as String?
    }
}
