/*
 * Reads the registered network operator name for a SIM through TelephonyManager. resolve casts to
 * SimTelephony and delegates to readNetworkOperatorName, which uses the inherited
 * resolveTelephonyManager to pick the manager.
 */
package com.v3d.equalcore.internal.provider.impl.sim.telephony.provider;

import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.provider.impl.sim.info.SimTelephony;

/**
 * Wrapper {@link TelephonyManager#getNetworkOperatorName()}
 *
 */
public class NetworkOperatorNameProvider extends TelephonyProvider {

    @Override
    @Nullable
    public Object resolve(@NonNull Object element) {
        return readNetworkOperatorName((SimTelephony) element);
    }

    @Nullable
    public String readNetworkOperatorName(@NonNull SimTelephony element) {
        TelephonyManager tManager = resolveTelephonyManager(element);
        // A null manager means the SIM is a non-default subscription with no manager of its own,
        // so null is returned.
        if (tManager != null) {
            return tManager.getNetworkOperatorName();
        }

        return null;
    }
}
