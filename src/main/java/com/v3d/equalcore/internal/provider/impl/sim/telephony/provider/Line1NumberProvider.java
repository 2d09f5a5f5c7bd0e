package com.v3d.equalcore.internal.provider.impl.sim.telephony.provider;

import android.annotation.SuppressLint;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.provider.impl.sim.info.SimTelephony;

/**
 * Wrapper {@link TelephonyManager#getLine1Number()}
 *
 */
public class Line1NumberProvider extends TelephonyProvider {

    /**
     * The suppression only silences lint; getLine1Number can still throw SecurityException at
     * runtime without the phone permission.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    @Override
    @Nullable
    public Object resolve(@NonNull Object element) {
        return readLine1Number((SimTelephony) element);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    @Nullable
    public String readLine1Number(@NonNull SimTelephony element) {
        TelephonyManager tManager = resolveTelephonyManager(element);
        if (tManager != null) {
            return tManager.getLine1Number();
        }

        return null;
    }
}
