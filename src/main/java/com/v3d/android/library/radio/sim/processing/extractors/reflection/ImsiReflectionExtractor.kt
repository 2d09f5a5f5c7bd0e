/*
 * Reads the subscriber ID (IMSI) for the wrapper's subscription by reflection on its
 * TelephonyManager. It first tries a call with an int argument and, if that yields null, a call
 * with a long argument. Without a subscription identifier it returns null.
 */
package com.v3d.android.library.radio.sim.processing.extractors.reflection

import android.content.Context
import android.telephony.TelephonyManager

import com.v3d.android.library.core.reflection.ReflectionHelper
import com.v3d.android.library.radio.sim.processing.TelephonyManagerWrapper

internal class ImsiReflectionExtractor(
    context: Context,
    reflectionHelper: ReflectionHelper<TelephonyManager>
) : SimReflectionExtractor<String?>(context, reflectionHelper) {

    override fun extract(source: TelephonyManagerWrapper): String? {
        source.simInformation?.subscriptionIdentifier?.let { subscriptionIdentifier ->

            val id = subscriptionIdentifier.toInt()

            // The first lookup passes the ID as Int with PARAMETERS_SINGLE_INT. If its result is
            // null, the elvis operator retries with the ID widened to Long (3 becomes 3L),
            // PARAMETERS_SINGLE_LONG and the getSubscriberIdLong alternative name.
            return reflectionHelper.getValue(
                target = source.telephonyManager,
                intMethodName = "getSubscriberId",
                longMethodName = "getSubscriberIdInt",
                paramTypes = PARAMETERS_SINGLE_INT,
                params = arrayOf(id)
            ) as String? ?: reflectionHelper.getValue(
                target = source.telephonyManager,
                intMethodName = "getSubscriberId",
                longMethodName = "getSubscriberIdLong",
                paramTypes = PARAMETERS_SINGLE_LONG,
                params = arrayOf(id.toLong())
            ) as String?
        }

        // Reached only when simInformation or its subscriptionIdentifier is null.
        return null
    }
}
