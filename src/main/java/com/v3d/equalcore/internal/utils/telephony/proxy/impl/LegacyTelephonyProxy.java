/*
 * Implements TelephonyProxy by forwarding calls to a single TelephonyManager and ignoring the
 * SimIdentifier argument throughout, so every result describes whichever SIM that manager reports.
 * Each result is wrapped in an OptionalValue. Methods that need a newer API level than the device
 * has return an empty one instead.
 */
package com.v3d.equalcore.internal.utils.telephony.proxy.impl;

import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.utils.OptionalValue;
import com.v3d.equalcore.internal.utils.telephony.proxy.TelephonyProxy;

import java.util.List;

/**
 * Proxy before dual sim introduction, no option
 *
 */
public class LegacyTelephonyProxy implements TelephonyProxy {

    /**
     * The manager is fixed at construction and shared by all calls.
     */
    @NonNull private final TelephonyManager telephonyManager;

    public LegacyTelephonyProxy(@NonNull TelephonyManager telephonyManager) {
        this.telephonyManager = telephonyManager;
    }

    @NonNull
    @Override
    public OptionalValue<Boolean> listen(@NonNull SimIdentifier identifier, @NonNull PhoneStateListener phoneStateListener, int eventMask) {
        // A SecurityException from listen is logged and turned into a present FALSE, so callers
        // can tell a refused registration apart from success.
        try {
            telephonyManager.listen(phoneStateListener, eventMask);
            return new OptionalValue<>(Boolean.TRUE);
        } catch (SecurityException e) {
            EQLog.e("TEL-MANAGER-PROXY", e.getMessage());
            return new OptionalValue<>(Boolean.FALSE);
        }
    }

    @NonNull
    @Override
    public OptionalValue<ServiceState> getServiceState(@NonNull SimIdentifier identifier) {
        // TelephonyManager.getServiceState exists only from API 26, so older devices get an empty
        // optional instead of the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            return new OptionalValue<>(telephonyManager.getServiceState());
        else
            return new OptionalValue<>();
    }

    @NonNull
    @Override
    public OptionalValue<Integer> getDataState(@NonNull SimIdentifier identifier) {
        return new OptionalValue<>(telephonyManager.getDataState());
    }

    @NonNull
    @Override
    public OptionalValue<List<CellInfo>> getAllCellInfo(@NonNull SimIdentifier identifier) {
        // getAllCellInfo requires API 17; below that the result is empty, and requestCellInfo
        // passes on the same empty value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return new OptionalValue<>(telephonyManager.getAllCellInfo());
        } else {
            return new OptionalValue<>();
        }
    }

    @NonNull
    @Override
    public OptionalValue<CellLocation> getCellLocation(@NonNull SimIdentifier identifier) {
        return new OptionalValue<>(telephonyManager.getCellLocation());
    }

    @NonNull
    @Override
    public OptionalValue<Integer> getNetworkType(@NonNull SimIdentifier identifier) {
        return new OptionalValue<>(telephonyManager.getNetworkType());
    }

    @NonNull
    @Override
    public OptionalValue<Boolean> isNetworkRoaming(@NonNull SimIdentifier identifier) {
        return new OptionalValue<>(telephonyManager.isNetworkRoaming());
    }

    @NonNull
    @Override
    public OptionalValue<List<CellInfo>> requestCellInfo(@NonNull SimIdentifier identifier) {
        // No update is requested; this returns the same snapshot as getAllCellInfo.
        return getAllCellInfo(identifier);
    }

    @NonNull
    @Override
    public OptionalValue<String> getNetworkOperator(@NonNull SimIdentifier identifier) {
        return new OptionalValue<>(telephonyManager.getNetworkOperator());
    }

}
