/*
 * Reads the raw SIM state of one SIM through reflection, in the integer form that SimStatusMapper
 * converts. It first calls the static SubscriptionManager.getSimStateForSlotIndex with the SIM's
 * slot index, declared once with an Integer and once with a Long parameter type, and then falls
 * back to TelephonyManager.getSimState with the subscription id. The slot index and the
 * subscription id both come from the element's SimIdentifier, and the first present value is
 * returned.
 */
package com.v3d.equalcore.internal.provider.impl.sim.telephony.provider.reflect;

import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.reflect.MethodInvoker;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.provider.impl.sim.info.SimTelephony;
import com.v3d.equalcore.internal.utils.OptionalValue;

public class ReflectSimStateProvider extends ReflectTelephonyBase<Integer> {

    public ReflectSimStateProvider(@NonNull MethodInvoker<TelephonyManager> telephonyHolder) {
        super(telephonyHolder);
    }

    @Override
    public @Nullable Integer resolve(@NonNull SimTelephony element) {
        Integer value = null;

        SimIdentifier simIdentifier = element.getSimIdentifier();
        // Without a SimIdentifier neither the slot index nor the subscription id exists, so all
        // attempts are skipped and null is returned.
        if (simIdentifier != null) {

            try {
                // If the class cannot be loaded, the catch below skips both slot-index attempts
                // and control goes on to the TelephonyManager fallback.
                Class<?> clazz = Class.forName("android.telephony.SubscriptionManager");

                // Try SubscriptionManager.getSimStateForSlotIndex with an Integer slot index
                OptionalValue<Integer> simStateOpt = this.telephonyHolder.invokeStaticWithKey(clazz,
                        "getSimStateForSlotIndex", "getSimStateForSlotIndexInteger",
                        new Class<?>[]{Integer.class},
                        element.getSimIdentifier().getSlotIndex());
                // The first present value returns immediately, so later attempts run only after
                // empty results.
                if (simStateOpt.isPresent())
                    return simStateOpt.getValue();

                // Try SubscriptionManager.getSimStateForSlotIndex with a Long parameter type
                simStateOpt = this.telephonyHolder.invokeStaticWithKey(clazz,
                        "getSimStateForSlotIndex", "getSimStateForSlotIndexLong",
                        new Class<?>[]{Long.class},
                        element.getSimIdentifier().getSlotIndex());
                // After two empty results, or a missing class, control leaves the try and reaches
                // the subscription-id attempt.
                if (simStateOpt.isPresent())
                    return simStateOpt.getValue();
            } catch (ClassNotFoundException ignored) {
            }

            // Fallback to TelephonyManager.getSimState(int subId)
            TelephonyManager telephonyManager = element.getTelephonyManager();
            // Only the int form of getSimState is tried, with intParamTypes; there is no long
            // variant for this fallback.
            OptionalValue<Integer> simStateOpt = this.telephonyHolder.invokeWithKey(telephonyManager,
                    "getSimState", "getSimStateInteger", this.intParamTypes, simIdentifier.getSubscriptionId());
            if (simStateOpt.isPresent())
                return simStateOpt.getValue();
        }

        // Still null here: either no SimIdentifier, or all three calls came back empty.
        return value;
    }
}
