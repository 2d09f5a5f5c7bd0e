/*
 * Reads the numeric operator code of one subscription through reflection on the element's
 * TelephonyManager. Four attempts run in order: getSimOperatorNumeric with an int, then with a
 * long, then getSimOperator with an int, then with a long. The first present result is kept in
 * value and returned once at the end, so later attempts run only after earlier ones come back
 * empty.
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
 * Wrapper {@link TelephonyManager#getSimOperator()}
 *
 */
public class ReflectSimOperatorProvider extends ReflectTelephonyBase<String> {

    public ReflectSimOperatorProvider(@NonNull MethodInvoker<TelephonyManager> telephonyHolder) {
        super(telephonyHolder);
    }

    @Override
    public @Nullable String resolve(@NonNull SimTelephony element) {
        String value = null;

        SimIdentifier simIdentifier = element.getSimIdentifier();
        // A SimIdentifier is required because every attempt needs its subscription id; without one
        // the result is null.
        if (simIdentifier != null) {

            // Read once and reused; the long attempts pass it widened, for example 3 becomes 3L.
            int subId = simIdentifier.getSubscriptionId();

            // getSimOperatorNumeric is tried before getSimOperator, so when both are present the
            // numeric one decides the result.
            OptionalValue<String> simOperator = this.telephonyHolder.invokeWithKey(element.getTelephonyManager(),
                    "getSimOperatorNumeric", "getSimOperatorNumericInt", this.intParamTypes, subId);
            if (simOperator.isPresent()) {
                value = simOperator.getValue();
            } else {
                simOperator = this.telephonyHolder.invokeWithKey(element.getTelephonyManager(),
                        "getSimOperatorNumeric", "getSimOperatorNumericLong", this.longParamTypes, (long) subId);
                if (simOperator.isPresent()) {
                    value = simOperator.getValue();
                } else {
                    // Falls back to the second method name, again int before long.
                    simOperator = this.telephonyHolder.invokeWithKey(element.getTelephonyManager(),
                            "getSimOperator", "getSimOperatorInt", this.intParamTypes, subId);
                    if (simOperator.isPresent()) {
                        value = simOperator.getValue();
                    } else {
                        simOperator = this.telephonyHolder.invokeWithKey(element.getTelephonyManager(),
                                "getSimOperator", "getSimOperatorLong", this.longParamTypes, (long) subId);
                        if (simOperator.isPresent()) {
                            value = simOperator.getValue();
                        }
                    }
                }
            }
        }

        // null when there is no SimIdentifier or all four calls came back empty.
        return value;
    }
}
