/*
 * Reads the subscriber id of a SIM through TelephonyManager. resolve casts to SimTelephony and
 * delegates to readSubscriberId, which picks the manager with the inherited
 * resolveTelephonyManager and turns any failure into null.
 */
package com.v3d.equalcore.internal.provider.impl.sim.telephony.provider;

import android.annotation.SuppressLint;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.provider.impl.sim.info.SimTelephony;

/**
 * Wrapper {@link TelephonyManager#getSubscriberId()}
 *
 */
public class SubscriberIdProvider extends TelephonyProvider {

    @SuppressLint({"MissingPermission", "HardwareIds"})
    @Override
    @Nullable
    public Object resolve(@NonNull Object element) {
        return readSubscriberId((SimTelephony) element);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    @Nullable
    public String readSubscriberId(@NonNull SimTelephony element) {
        // Any exception, from resolving the manager or from getSubscriberId (for example a
        // SecurityException when the permission is not granted), is swallowed and the method falls
        // through to return null.
        try {
            TelephonyManager tManager = resolveTelephonyManager(element);
            if (tManager != null) {
                return tManager.getSubscriberId();
            }
        } catch (Exception ignored) { }

        return null;
    }
}
