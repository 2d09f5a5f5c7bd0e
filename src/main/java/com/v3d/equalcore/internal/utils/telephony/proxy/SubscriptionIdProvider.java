/*
 * Resolves a SIM slot index to a subscription id by calling SubscriptionManager.getSubId
 * reflectively. It expects an int[] result first and a long[] result second, and returns an empty
 * OptionalValue when neither call yields a non-null array.
 */
package com.v3d.equalcore.internal.utils.telephony.proxy;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.utils.OptionalValue;
import com.v3d.equalcore.internal.utils.reflect.StaticMethodInvoker;

public class SubscriptionIdProvider {

    @NonNull
    private final StaticMethodInvoker subscriptionManagerHelper = new StaticMethodInvoker("android.telephony.SubscriptionManager");

    @NonNull
    public OptionalValue<Integer> getSubId(int slotIndex) {
        // Try first to get SubId with int
        OptionalValue<int[]> optionalSubId = subscriptionManagerHelper.invokeIntArray("getSubId", slotIndex);
        if (optionalSubId.isPresent() && optionalSubId.getValue() != null) {
            // Only the first element of the returned array is used.
            return new OptionalValue<>(optionalSubId.getValue()[0]);
        }

        // Try second with long
        OptionalValue<long[]> optionalSubIdLong = subscriptionManagerHelper.invokeLongArray("getSubId", slotIndex);
        if (optionalSubIdLong.isPresent() && optionalSubIdLong.getValue() != null) {
            // The long id is cast down to int, matching the type the int branch returns.
            return new OptionalValue<>((int) optionalSubIdLong.getValue()[0]);
        }

        // Return empty value
        return new OptionalValue<>();
    }
}
