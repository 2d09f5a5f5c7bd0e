/*
 * Reads the raw SIM state of a SIM through TelephonyManager. resolve casts to SimTelephony and
 * delegates to readSimState, which picks the manager with the inherited resolveTelephonyManager.
 */
package com.v3d.equalcore.internal.provider.impl.sim.telephony.provider;

import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.provider.impl.sim.info.SimTelephony;

/**
 * Wrapper {@link TelephonyManager#getSimState()}
 *
 */
public class SimStateProvider extends TelephonyProvider {

    @Nullable
    @Override
    public Object resolve(@NonNull Object element) {
        return readSimState((SimTelephony) element);
    }

    @Nullable
    public Integer readSimState(@NonNull SimTelephony element) {
        TelephonyManager tManager = resolveTelephonyManager(element);
        if (tManager != null) {
            // The int state is boxed and returned raw; SimStatusMapper turns such values into
            // EQSimStatus.
            return tManager.getSimState();
        }

        return null;
    }
}
