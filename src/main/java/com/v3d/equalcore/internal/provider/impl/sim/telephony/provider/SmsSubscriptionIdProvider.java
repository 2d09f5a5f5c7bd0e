/*
 * Reports the device-wide default SMS subscription id through the static SubscriptionManager call
 * available from API 24 (N). resolve casts its argument to SimTelephony and delegates to
 * readDefaultSmsSubId, which ignores its parameter, so each SIM gets the same value.
 */
package com.v3d.equalcore.internal.provider.impl.sim.telephony.provider;

import android.os.Build;
import android.telephony.SubscriptionManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.provider.impl.sim.info.SimTelephony;

public class SmsSubscriptionIdProvider extends TelephonyProvider {

    @Nullable
    @Override
    public Object resolve(@NonNull Object element) {
        // The cast throws ClassCastException for any argument that is not a SimTelephony.
        return readDefaultSmsSubId((SimTelephony) element);
    }

    /**
     * Wrapper {@link SubscriptionManager#getDefaultSmsSubscriptionId()}
     *
     * @return the default sms subscription id, or null below API 24
     */
    @Nullable
    public Integer readDefaultSmsSubId(@NonNull SimTelephony simTelephony) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return SubscriptionManager.getDefaultSmsSubscriptionId();
        }

        return null;
    }
}
