/*
 * Decides whether data can carry a run. It checks Wi-Fi, then the data status, then the Android
 * detailed connection state, and the first check that matches picks the result.
 */
package com.v3d.equalcore.internal.scenario.doctor.rule;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.result.enums.EQDataStatus;
import com.v3d.equalcore.external.manager.result.enums.EQWiFiStatus;
import com.v3d.equalcore.internal.scenario.doctor.DeviceState;
import com.v3d.equalcore.internal.scenario.doctor.RejectedReason;
import com.v3d.equalcore.internal.scenario.doctor.RuleResult;

public class DataRule implements Rule2 {

    @NonNull
    @Override
    public RuleResult evaluate(@NonNull DeviceState deviceState) {

        // A connected Wi-Fi accepts whatever the mobile data state is.
        if (deviceState.getWifiStatus() == EQWiFiStatus.CONNECTED)
            return RuleResult.success();

        // User-disabled data is tested before the disconnected states, so its own reason is
        // reported.
        if (deviceState.getDataStatus() == EQDataStatus.DISABLED_BY_USER)
            return RuleResult.rejected(RejectedReason.DATA_DISABLED_BY_USER);
        if (deviceState.getDataStatus() == EQDataStatus.DISCONNECTED || deviceState.getDataStatus() == EQDataStatus.DISCONNECTING)
            return RuleResult.rejected(RejectedReason.DATA_NOT_AVAILABLE);

        NetworkInfo.DetailedState detailedState = deviceState.getDetailedState();
        // With no detailed state, only the data status checks apply.
        if (detailedState != null) {
            if (detailedState == NetworkInfo.DetailedState.FAILED || detailedState == NetworkInfo.DetailedState.DISCONNECTED || detailedState == NetworkInfo.DetailedState.DISCONNECTING)
                return RuleResult.rejected(RejectedReason.DATA_NOT_AVAILABLE_FROM_DETAILED);
            // BLOCKED is split by the data saver value. RESTRICT_BACKGROUND_STATUS_ENABLED means
            // data saver; any other value, including the Builder's -1, is reported as doze mode.
            if (detailedState == NetworkInfo.DetailedState.BLOCKED) {
                if (deviceState.getDataSaverStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED) {
                    return RuleResult.rejected(RejectedReason.DATA_DISABLED_BY_DATA_SAVER);
                }

                return RuleResult.rejected(RejectedReason.DATA_DISABLED_BY_DOZE_MODE);
            }
        }

        // Any other detailed state, such as CONNECTING or CONNECTED, is accepted.
        return RuleResult.success();
    }
}
