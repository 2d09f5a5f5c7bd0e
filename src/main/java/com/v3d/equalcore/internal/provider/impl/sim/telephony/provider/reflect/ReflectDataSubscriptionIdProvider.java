/*
 * Finds the default data subscription id by calling static SubscriptionManager methods through the
 * injected MethodInvoker. getDefaultDataSubscriptionId is tried first; only when the invoker
 * reports no value is getDefaultDataSubId tried. The SimTelephony argument is not used, so the
 * result is the same for every SIM.
 */
package com.v3d.equalcore.internal.provider.impl.sim.telephony.provider.reflect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.reflect.MethodInvoker;
import com.v3d.equalcore.internal.provider.impl.sim.info.SimTelephony;
import com.v3d.equalcore.internal.utils.OptionalValue;

/**
 * Reflection provider for data subscription id
 *
 */
public class ReflectDataSubscriptionIdProvider extends ReflectSubscriptionBase<Integer> {

    public ReflectDataSubscriptionIdProvider(@NonNull MethodInvoker<Class<?>> holder) {
        super(holder);
    }

    /**
     * Wrapper {@link SubscriptionManager#getDefaultDataSubscriptionId()}
     */
    @Override
    public @Nullable Integer resolve(@NonNull SimTelephony element) {
        Integer value = null;

        try {
            // Loading the class by name means a missing class ends in ClassNotFoundException,
            // which is ignored and leaves the result null.
            Class<?> clazz = Class.forName("android.telephony.SubscriptionManager");
            // An empty OptionalValue, not an exception, is what sends control to the alternate
            // method name below.
            OptionalValue<Integer> getSubId = this.holder.invokeStatic(clazz, "getDefaultDataSubscriptionId");
            if (getSubId.isPresent()) {
                value = getSubId.getValue();
            } else {
                getSubId = this.holder.invokeStatic(clazz, "getDefaultDataSubId");
                if (getSubId.isPresent()) {
                    value = getSubId.getValue();
                }
            }

        } catch (ClassNotFoundException ignored) {
        }

        // null when the class could not be loaded or neither method name produced a value.
        return value;
    }
}
