package com.v3d.android.library.radio.sim.processing.extractors.reflection

import android.content.Context
import android.telephony.TelephonyManager
import com.v3d.android.library.core.reflection.ReflectionHelper
import com.v3d.android.library.radio.sim.processing.TelephonyManagerWrapper

class PhoneCountReflectionExtractor(
    context: Context,
    reflectionHelper: ReflectionHelper<TelephonyManager>
) : SimReflectionExtractor<Int>(context, reflectionHelper) {

    override fun extract(source: TelephonyManagerWrapper): Int? {
        val subId =
            source.simInformation?.subscriptionIdentifier?.toInt() ?: return null
        // The subscription id is the single int argument. A null id returns null without calling,
        // and a non-Int result throws on the cast.
        return reflectionHelper.getValue(
            source.telephonyManager,
            "getPhoneCount", "getPhoneCount", PARAMETERS_SINGLE_INT, subId
        ) as Int?
    }
}
