/*
 * Reads the subscriber id of one subscription through reflection on the element's
 * TelephonyManager. The subscription id from the SimIdentifier is passed to getSubscriberId, first
 * declared with an int parameter and then with a long, and the first present result is returned.
 * An element without a SimIdentifier gives null without any call.
 */
package com.v3d.equalcore.internal.provider.impl.sim.telephony.provider.reflect;

import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.reflect.MethodInvoker;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.provider.impl.sim.info.SimTelephony;
import com.v3d.equalcore.internal.utils.OptionalValue;

/**
 * Wrapper {@link TelephonyManager#getSubscriberId()}. Used reflection method based on SIM subscription id
 *
 */
public class ReflectSubscriberIdProvider extends ReflectTelephonyBase<String> {

    public ReflectSubscriberIdProvider(@NonNull MethodInvoker<TelephonyManager> telephonyHolder) {
        super(telephonyHolder);
    }

    @Override
    public @Nullable String resolve(@NonNull SimTelephony element) {

        String value = null;

        SimIdentifier simIdentifier = element.getSimIdentifier();
        // The subscription id is what picks the SIM, so nothing can be looked up without a
        // SimIdentifier.
        if (simIdentifier != null) {

            // Called on the element's TelephonyManager; each overload gets its own key, here the
            // int one.
            OptionalValue<String> subscriberIdOpt = this.telephonyHolder.invokeWithKey(element.getTelephonyManager(),
                    "getSubscriberId", "getSubscriberIdInt", this.intParamTypes, simIdentifier.getSubscriptionId());
            if (subscriberIdOpt.isPresent()) {
                value = subscriberIdOpt.getValue();
            } else {
                // Tried only when the int overload gave nothing; the id is widened, so 1 is passed
                // as 1L.
                subscriberIdOpt = this.telephonyHolder.invokeWithKey(element.getTelephonyManager(),
                        "getSubscriberId", "getSubscriberIdLong", this.longParamTypes,
                        (long) simIdentifier.getSubscriptionId());
                if (subscriberIdOpt.isPresent()) {
                    value = subscriberIdOpt.getValue();
                }
            }
        }

        // null when there is no SimIdentifier or neither overload produced a value.
        return value;
    }
}
