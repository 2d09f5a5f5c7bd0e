package com.v3d.equalcore.internal.provider.impl.sim.telephony.provider.reflect;

import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.reflect.MethodInvoker;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.provider.impl.sim.info.SimTelephony;
import com.v3d.equalcore.internal.utils.OptionalValue;

/**
 * Class that uses reflect to take line one number.
 * Use this class if you want to take line one number with help reflect. It takes line1Number based on the SIM subscription id
 *
 */
public class ReflectLine1NumberProvider extends ReflectTelephonyBase<String> {

    /**
     * The invoker is kept by ReflectTelephonyBase and used for every resolve call.
     */
    public ReflectLine1NumberProvider(@NonNull MethodInvoker<TelephonyManager> telephonyHolder) {
        super(telephonyHolder);
    }

    /**
     * Wrapper {@link TelephonyManager#getLine1Number()}
     */
    @Override
    public @Nullable String resolve(@NonNull SimTelephony element) {

        String value = null;

        SimIdentifier simIdentifier = element.getSimIdentifier();
        // Without a SimIdentifier there is no subscription id to pass, so the method returns null.
        if (simIdentifier != null) {

            MethodInvoker<TelephonyManager> telephonyHolder = this.telephonyHolder;
            int subId = simIdentifier.getSubscriptionId();

            // Calls target the element's TelephonyManager, not a per-subscription manager; the
            // subscription is selected only by the subId argument.
            OptionalValue<String> line1Opt = telephonyHolder.invokeWithKey(element.getTelephonyManager(),
                    "getLine1Number", "getLine1NumberInt", this.intParamTypes, subId);
            if (line1Opt.isPresent()) {
                return line1Opt.getValue();
            } else {
                // Same method name with a long parameter; subId is widened, so a subId of 2 is
                // passed as 2L.
                line1Opt = telephonyHolder
                        .invokeWithKey(element.getTelephonyManager(),
                                "getLine1Number", "getLine1NumberLong", this.longParamTypes, (long) subId);
                if (line1Opt.isPresent()) {
                    return line1Opt.getValue();
                } else {
                    // Moves on to a different method name, again first with the int parameter
                    // type.
                    line1Opt = telephonyHolder
                            .invokeWithKey(element.getTelephonyManager(),
                                    "getLine1NumberForSubscriber", "getLine1NumberForSubscriberInt",
                                    this.intParamTypes, subId);
                    if (line1Opt.isPresent()) {
                        return line1Opt.getValue();
                    } else {
                        line1Opt = telephonyHolder
                                .invokeWithKey(element.getTelephonyManager(),
                                        "getLine1NumberForSubscriber", "getLine1NumberForSubscriberLong",
                                        this.longParamTypes, (long) subId);
                        if (line1Opt.isPresent()) {
                            return line1Opt.getValue();
                        }
                    }
                }
            }
        }

        // Reached only when no SimIdentifier exists or none of the four calls yielded a value, so
        // value is still null here.
        return value;
    }
}
