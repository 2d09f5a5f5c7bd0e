/*
 * Reports the device-wide default voice subscription id through the static SubscriptionManager
 * call available from API 24 (N). resolve casts its argument to SimTelephony and delegates to
 * readDefaultVoiceSubId, which never reads the element, so every SIM yields the same value.
 */
package com.v3d.equalcore.internal.provider.impl.sim.telephony.provider;

import android.os.Build;
import android.telephony.SubscriptionManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.provider.impl.sim.info.SimTelephony;

public class VoiceSubscriptionIdProvider extends TelephonyProvider {

    @Override
    public @Nullable Object resolve(@NonNull Object element) {
        // The cast throws ClassCastException for any argument that is not a SimTelephony.
        return readDefaultVoiceSubId((SimTelephony) element);
    }

    /**
     * Wrapper {@link SubscriptionManager#getDefaultVoiceSubscriptionId()}
     *
     * @return the default voice subscription id, or null below API 24
     */
    @Nullable
    public Integer readDefaultVoiceSubId(@NonNull SimTelephony element) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return SubscriptionManager.getDefaultVoiceSubscriptionId();
        }

        return null;
    }
}
