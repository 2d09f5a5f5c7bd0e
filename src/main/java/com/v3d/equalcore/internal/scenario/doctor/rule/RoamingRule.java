/*
 * Rejects runs while roaming, unless data is requested and Wi-Fi is connected.
 */
package com.v3d.equalcore.internal.scenario.doctor.rule;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkStatus;
import com.v3d.equalcore.external.manager.result.enums.EQWiFiStatus;
import com.v3d.equalcore.internal.scenario.doctor.DeviceState;
import com.v3d.equalcore.internal.scenario.doctor.RejectedReason;
import com.v3d.equalcore.internal.scenario.doctor.RuleResult;

public class RoamingRule implements Rule2 {

    private final boolean dataEnabled;

    public RoamingRule(boolean dataEnabled) {
        this.dataEnabled = dataEnabled;
    }

    @NonNull
    @Override
    public RuleResult evaluate(@NonNull DeviceState deviceState) {

        // Only ROAMING and ROAMING_INTERNATIONAL count as roaming; ROAMING_NATIONAL and every
        // other status pass.
        if (deviceState.getNetworkStatus() != EQNetworkStatus.ROAMING && deviceState.getNetworkStatus() != EQNetworkStatus.ROAMING_INTERNATIONAL)
            return RuleResult.success();

        // Without the data flag Wi-Fi does not help, so a roaming device is rejected with
        // ROAMING_MODE_ENABLED even on Wi-Fi.
        if (dataEnabled) {
            if (deviceState.getWifiStatus() == EQWiFiStatus.CONNECTED)
                return RuleResult.success();
        }

        return RuleResult.rejected(RejectedReason.ROAMING_MODE_ENABLED);
    }
}
