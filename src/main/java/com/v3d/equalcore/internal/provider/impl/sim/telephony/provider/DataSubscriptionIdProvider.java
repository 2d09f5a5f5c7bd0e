/*
 * Reports the device-wide default data subscription id through the static SubscriptionManager call
 * available from API 24 (N). resolve casts its argument to SimTelephony and delegates to
 * readDefaultDataSubId, which never reads the element, so every SIM gets the same value.
 */
package com.v3d.equalcore.internal.provider.impl.sim.telephony.provider;

import android.os.Build;
import android.telephony.SubscriptionManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.provider.impl.sim.info.SimTelephony;

public class DataSubscriptionIdProvider extends TelephonyProvider {

    @Override
    @Nullable
    public Object resolve(@NonNull Object element) {
        // The cast throws ClassCastException if anything other than a SimTelephony is passed.
        return readDefaultDataSubId((SimTelephony) element);
    }

    /**
     * Wrapper {@link SubscriptionManager#getDefaultDataSubscriptionId()}
     *
     * @return the default data subscription id, or null below API 24
     */
    @Nullable
    public Integer readDefaultDataSubId(@NonNull SimTelephony element) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return SubscriptionManager.getDefaultDataSubscriptionId();
        }

        return null;
    }
}
