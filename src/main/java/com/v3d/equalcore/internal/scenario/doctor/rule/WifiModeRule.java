/*
 * Rejects with WIFI_MODE_ENABLED unless data is requested and Wi-Fi is connected. RuleChainFactory
 * adds it only when the step has Wi-Fi mode enabled.
 */
package com.v3d.equalcore.internal.scenario.doctor.rule;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.result.enums.EQWiFiStatus;
import com.v3d.equalcore.internal.scenario.doctor.DeviceState;
import com.v3d.equalcore.internal.scenario.doctor.RejectedReason;
import com.v3d.equalcore.internal.scenario.doctor.RuleResult;

public class WifiModeRule implements Rule2 {

    private final boolean dataEnabled;

    public WifiModeRule(boolean dataEnabled) {
        this.dataEnabled = dataEnabled;
    }

    @NonNull
    @Override
    public RuleResult evaluate(@NonNull DeviceState deviceState) {
        // Without the data flag the rule rejects every state, so it accepts only when both
        // conditions hold.
        if (dataEnabled && deviceState.getWifiStatus() == EQWiFiStatus.CONNECTED)
            return RuleResult.success();

        return RuleResult.rejected(RejectedReason.WIFI_MODE_ENABLED);
    }
}
