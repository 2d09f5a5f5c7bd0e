/*
 * Records a network-status transition for one SIM, keeping both the previous and current
 * EQNetworkStatus plus the construction time, and serves both the KPI event interface and the
 * coverage view through EQCoverageDataLight.
 */
package com.v3d.equalcore.internal.provider.events;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.result.data.light.EQCoverageDataLight;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkStatus;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.utils.EnumConverter;

public class EQRadioNetstatChanged implements EQKpiEventInterface, EQCoverageDataLight {

    private EQNetworkStatus mStatus;

    private EQNetworkStatus mLastStatus;

    private long mTimestamp;
    /**
     * Sim identifier
     */
    @NonNull
    private final SimIdentifier mSimIdentifier;


    public EQRadioNetstatChanged(EQNetworkStatus lastStatus, EQNetworkStatus status, @NonNull SimIdentifier simIdentifier) {
        this.mStatus = status;
        this.mLastStatus = lastStatus;
        this.mTimestamp = System.currentTimeMillis();
        this.mSimIdentifier = simIdentifier;
    }


    @Override
    public int getEventId() {
        // A fixed id, where most other event wrappers shown return -1.
        return 4;
    }


    @Override
    public int getIntValue() {
        // Only the current status is converted; mLastStatus never affects the int or the string,
        // and both go through EnumConverter.networkStatusToCode, so they match.
        return EnumConverter.networkStatusToCode(this.mStatus);
    }

    @Override
    public long getDate() {
        return mTimestamp;
    }

    @Override
    public String formatString() {
        return String.valueOf(EnumConverter.networkStatusToCode(this.mStatus));
    }

    @Override
    public EQNetworkStatus getLastNetworkStatus() {
        return this.mLastStatus;
    }

    @Override
    public EQNetworkStatus getCurrentNetworkStatus() {
        return this.mStatus;
    }

    @Override
    public String toString() {
        // Prints only the current status, not the previous one or the SIM.
        return "EQRadioNetstatChanged [mStatus=" + mStatus + "]";
    }

    /**
     * Getter of the sim identifier
     *
     * @return the sim identifier
     */
    @Override
    @NonNull
    public SimIdentifier getSimIdentifier() {
        return mSimIdentifier;
    }
}
