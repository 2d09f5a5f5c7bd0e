/*
 * Reads the numeric operator code of one subscription's SIM through reflective TelephonyManager
 * calls. Four lookups run in order: getSimOperatorNumeric with an Int and then a Long argument,
 * then getSimOperator with an Int and then a Long argument. A null moves on to the next lookup, so
 * the first non-null code wins.
 */
package com.v3d.android.library.radio.sim.processing.extractors.reflection

import android.content.Context
import android.telephony.TelephonyManager
import com.v3d.android.library.core.reflection.ReflectionHelper
import com.v3d.android.library.radio.sim.processing.TelephonyManagerWrapper

class OperatorNumericCodeReflectionExtractor(
    context: Context,
    reflectionHelper: ReflectionHelper<TelephonyManager>
) : SimReflectionExtractor<String>(context, reflectionHelper) {

    override fun extract(source: TelephonyManagerWrapper): String? {
        // The same id feeds every lookup, widened with toLong for the Long variants; a missing id
        // gives null without any call.
        val subId =
            source.simInformation?.subscriptionIdentifier?.toInt() ?: return null
        return reflectionHelper.getValue(
            source.telephonyManager, "getSimOperatorNumeric",
            "getSimOperatorNumericInt", PARAMETERS_SINGLE_INT, subId
        ) as String? ?:
        reflectionHelper.getValue(
            source.telephonyManager, "getSimOperatorNumeric",
            "getSimOperatorNumericLong", PARAMETERS_SINGLE_LONG, subId.toLong()
        ) as String? ?:
        reflectionHelper.getValue(
            source.telephonyManager, "getSimOperator", "getSimOperatorInt",
            PARAMETERS_SINGLE_INT, subId
        ) as String? ?:
        reflectionHelper.getValue(source.telephonyManager, "getSimOperator",
            "getSimOperatorLong", PARAMETERS_SINGLE_LONG, subId.toLong())
        as String?
    }
}
