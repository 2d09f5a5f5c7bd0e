/*
 * Looks up the default voice subscription ID by reflection on SubscriptionManager. It tries the
 * current getter name first and then the older name, and returns null if the class cannot be
 * loaded.
 */
package com.v3d.android.library.radio.sim.processing.extractors.reflection

import android.content.Context

import com.v3d.android.library.core.reflection.ReflectionHelper
import com.v3d.android.library.radio.sim.processing.TelephonyManagerWrapper

internal class DefaultVoiceSubscriptionIdSimReflectionExtractor(
    context: Context,
    reflectionHelper: ReflectionHelper<Class<*>>
) : SimReflectionSubscriptionExtractor<Int?>(context, reflectionHelper) {

    override fun extract(source: TelephonyManagerWrapper): Int? {
        try {
            val clazz = Class.forName("android.telephony.SubscriptionManager")

            // getClassValue receives the class itself rather than an instance, and its result is
            // cast to Int?. A non-null value is returned at once.
            val defaultSubId = reflectionHelper.getClassValue(clazz, "getDefaultVoiceSubscriptionId") as Int?
            if (defaultSubId != null) {
                return defaultSubId
            }

            // The legacy getDefaultVoiceSubId is tried only when the current name yields null.
            val legacySubId = reflectionHelper.getClassValue(clazz, "getDefaultVoiceSubId") as Int?
            if (legacySubId != null) {
                return legacySubId
            }
        } catch (ex: ClassNotFoundException) {
            // Nothing to do.
        }

        // Reached when both getters yield null or the SubscriptionManager class cannot be loaded.
        return null
    }
}
