/*
 * Looks up the default SMS subscription ID by reflection on SubscriptionManager. It tries the
 * current getter name first and then the older name, and returns null if the class cannot be
 * loaded.
 */
package com.v3d.android.library.radio.sim.processing.extractors.reflection

import android.content.Context

import com.v3d.android.library.core.reflection.ReflectionHelper
import com.v3d.android.library.radio.sim.processing.TelephonyManagerWrapper

internal class DefaultSmsSubscriptionIdSimReflectionExtractor(
    context: Context,
    reflectionHelper: ReflectionHelper<Class<*>>
) : SimReflectionSubscriptionExtractor<Int?>(context, reflectionHelper) {

    override fun extract(source: TelephonyManagerWrapper): Int? {
        try {
            val clazz = Class.forName("android.telephony.SubscriptionManager")

            // getClassValue receives the class itself rather than an instance, and its result is
            // cast to Int?. A non-null value ends the search.
            val defaultSubId = reflectionHelper.getClassValue(clazz, "getDefaultSmsSubscriptionId") as Int?
            if (defaultSubId != null) {
                return defaultSubId
            }

            // The legacy getDefaultSmsSubId is tried only after the first name yields null, and
            // its result, null included, is returned as is.
            return reflectionHelper.getClassValue(clazz, "getDefaultSmsSubId") as Int?
        } catch (ex: ClassNotFoundException) {
            // Nothing to do.
        }

        return null
    }
}
