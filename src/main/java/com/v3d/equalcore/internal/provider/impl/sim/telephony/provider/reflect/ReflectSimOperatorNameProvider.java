/*
 * Reads the SIM operator name of one subscription through reflection on the element's
 * TelephonyManager. The subscription id from the SimIdentifier is passed to getSimOperatorName
 * with an int, then with a long, and finally to getSimOperatorNameForSubscription with an int. The
 * first present result is kept in value and returned at the end; a missing SimIdentifier gives
 * null straight away.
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
 * Wrapper {@link TelephonyManager#getSimOperatorName()}
 *
 */
public class ReflectSimOperatorNameProvider extends ReflectTelephonyBase<String> {

    public ReflectSimOperatorNameProvider(@NonNull MethodInvoker<TelephonyManager> telephonyHolder) {
        super(telephonyHolder);
    }

    @Override
    public @Nullable String resolve(@NonNull SimTelephony element) {
        String value = null;

        SimIdentifier simIdentifier = element.getSimIdentifier();
        if (simIdentifier != null) {
            // The same subscription id feeds all three attempts, widened to long for the second
            // one.
            int subId = simIdentifier.getSubscriptionId();

            // Each keyed call pairs the method name with a distinct key, here separating the int
            // overload from the long one tried next.
            OptionalValue<String> simOperator = telephonyHolder.invokeWithKey(element.getTelephonyManager(),
                    "getSimOperatorName", "getSimOperatorNameInt", this.intParamTypes, subId);
            if (simOperator.isPresent()) {
                value = simOperator.getValue();
            } else {
                simOperator = telephonyHolder.invokeWithKey(element.getTelephonyManager(),
                        "getSimOperatorName", "getSimOperatorNameLong", this.longParamTypes, (long) subId);
                if (simOperator.isPresent()) {
                    value = simOperator.getValue();
                } else {
                    // The last attempt uses invokeWithArgs, which takes no key, and has only an
                    // int form; there is no long variant of this method name.
                    simOperator = telephonyHolder.invokeWithArgs(element.getTelephonyManager(),
                            "getSimOperatorNameForSubscription", this.intParamTypes, subId);
                    if (simOperator.isPresent()) {
                        value = simOperator.getValue();
                    }
                }
            }
        }

        // null when there is no SimIdentifier or none of the three calls produced a value.
        return value;
    }
}
