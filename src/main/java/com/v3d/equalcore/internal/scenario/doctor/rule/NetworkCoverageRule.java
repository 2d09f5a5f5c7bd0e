/*
 * Rejects when the SIM is not usable or the network status shows no cellular service. It can let a
 * connected Wi-Fi bypass both checks.
 */
package com.v3d.equalcore.internal.scenario.doctor.rule;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.result.enums.EQSimStatus;
import com.v3d.equalcore.external.manager.result.enums.EQWiFiStatus;
import com.v3d.equalcore.internal.scenario.doctor.DeviceState;
import com.v3d.equalcore.internal.scenario.doctor.RejectedReason;
import com.v3d.equalcore.internal.scenario.doctor.RuleResult;

public class NetworkCoverageRule implements Rule2 {

    /**
     * True when data is requested; only then does a connected Wi-Fi count as enough.
     */
    private final boolean dataEnabled;

    public NetworkCoverageRule(boolean dataEnabled) {
        this.dataEnabled = dataEnabled;
    }

    @NonNull
    @Override
    public RuleResult evaluate(@NonNull DeviceState deviceState) {

        if (dataEnabled && deviceState.getWifiStatus() == EQWiFiStatus.CONNECTED)
            return RuleResult.success();

        // The SIM is checked before network status, so a device without a usable SIM reports that
        // reason even when the status is AIRPLANE.
        if (!hasUsableSim(deviceState.getSimStatus())) {
            return RuleResult.rejected(RejectedReason.NETWORK_NO_SIM_AVAILABLE);
        }

        switch (deviceState.getNetworkStatus()) {
            case NO_SERVICE:
            case EMERGENCY_ONLY:
            case SEARCHING:
            case BUSY:
            case DENIED:
                return RuleResult.rejected(RejectedReason.NETWORK_NO_COVERAGE);

            case AIRPLANE:
                return RuleResult.rejected(RejectedReason.NETWORK_AIRPLANE_MODE);

            // UNKNOWN and any status not listed are accepted, so missing network information does
            // not block a run here.
            case UNKNOWN:
            case HOME_NETWORK:
            case ROAMING_INTERNATIONAL:
            case ROAMING_NATIONAL:
            case ROAMING:
            default:
                return RuleResult.success();
        }
    }

    private boolean hasUsableSim(EQSimStatus simStatus) {
        // UNKNOWN counts as usable, so an undetermined SIM status does not reject.
        return simStatus == EQSimStatus.READY || simStatus == EQSimStatus.UNKNOWN;
    }
}
