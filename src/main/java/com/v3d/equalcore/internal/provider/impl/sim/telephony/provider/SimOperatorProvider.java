/*
 * Reads the numeric SIM operator code for a SIM through TelephonyManager. resolve casts to
 * SimTelephony and delegates to readSimOperator, which picks the manager with the inherited
 * resolveTelephonyManager and returns null when none applies.
 */
package com.v3d.equalcore.internal.provider.impl.sim.telephony.provider;

import android.annotation.SuppressLint;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.provider.impl.sim.info.SimTelephony;

/**
 * Wrapper {@link TelephonyManager#getSimOperator()}
 *
 */
public class SimOperatorProvider extends TelephonyProvider {

    @SuppressLint({"MissingPermission", "HardwareIds"})
    @Override
    @Nullable
    public Object resolve(@NonNull Object element) {
        return readSimOperator((SimTelephony) element);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    @Nullable
    public String readSimOperator(@NonNull SimTelephony element) {
        TelephonyManager tManager = resolveTelephonyManager(element);
        // The returned string is the kind of operator code that MccParser and MncParser split
        // after its third digit.
        if (tManager != null) {
            return tManager.getSimOperator();
        }

        return null;
    }
}
