/*
 * Reads the phone number for the wrapper's subscription by reflection on its TelephonyManager. It
 * makes up to four calls in a fixed order: getLine1Number with an int ID, then with a long ID,
 * then getLine1NumberForSubscriber with an int ID, then with a long ID. The first non-null result
 * is cast to String and returned. If all four yield null, or there is no subscription identifier,
 * the result is null.
 */
package com.v3d.android.library.radio.sim.processing.extractors.reflection

import android.content.Context
import android.telephony.TelephonyManager

import com.v3d.android.library.core.reflection.ReflectionHelper
import com.v3d.android.library.radio.sim.processing.TelephonyManagerWrapper

internal class MsisdnReflectionExtractor(
    context: Context,
    reflectionHelper: ReflectionHelper<TelephonyManager>
) : SimReflectionExtractor<String?>(context, reflectionHelper) {

    override fun extract(source: TelephonyManagerWrapper): String? {
        // Each lookup below leaves extract through a non-local return inside let. Later lookups
        // therefore run only while the earlier ones yield null.
        source.simInformation?.subscriptionIdentifier?.let { subscriptionIdentifier ->

            val id = subscriptionIdentifier.toInt()

            // getLine1Number.
            reflectionHelper.getValue(
                target = source.telephonyManager,
                intMethodName = "getLine1Number",
                longMethodName = "getLine1NumberInt",
                paramTypes = PARAMETERS_SINGLE_INT,
                params = arrayOf(id)
            )?.let { return it as String }

            // Same method name, but the ID is widened to Long (for example 2 becomes 2L) and
            // paired with PARAMETERS_SINGLE_LONG, for a getter that takes a long.
            reflectionHelper.getValue(
                target = source.telephonyManager,
                intMethodName = "getLine1Number",
                longMethodName = "getLine1NumberLong",
                paramTypes = PARAMETERS_SINGLE_LONG,
                params = arrayOf(id.toLong())
            )?.let { return it as String }

            // getLine1NumberForSubscriber.
            reflectionHelper.getValue(
                target = source.telephonyManager,
                intMethodName = "getLine1NumberForSubscriber",
                longMethodName = "getLine1NumberForSubscriberInt",
                paramTypes = PARAMETERS_SINGLE_INT,
                params = arrayOf(id)
            )?.let { return it as String }

            // This is the last attempt. If it also yields null, control leaves the outer let block
            // and reaches the final null.
            reflectionHelper.getValue(
                target = source.telephonyManager,
                intMethodName = "getLine1NumberForSubscriber",
                longMethodName = "getLine1NumberForSubscriberLong",
                paramTypes = PARAMETERS_SINGLE_LONG,
                params = arrayOf(id.toLong())
            )?.let { return it as String }
        }

        // Reached when simInformation or its subscriptionIdentifier is null, or when all four
        // lookups give null.
        return null
    }
}
