/*
 * Mutable holder that exposes network-state durations through EQNetstatResults, with each getter
 * returning its public field.
 */
package com.v3d.equalcore.internal.durations;

import com.v3d.equalcore.external.manager.result.data.cube.EQNetstatResults;

public class NetstatDurations implements EQNetstatResults {

    public long homeNetworkDuration = 0;
    public long roamingDuration = 0;
    public long emergencyDuration = 0;
    /**
     * Set directly by the caller, not computed from the other three fields.
     */
    public long totalDuration = 0;

    @Override
    public long getEmergencyDurationInMilliseconds() {
        return emergencyDuration;
    }

    @Override
    public long getHomeNetworkDurationInMilliseconds() {
        return homeNetworkDuration;
    }

    @Override
    public long getRoamingDurationInMilliseconds() {
        return roamingDuration;
    }

    @Override
    public long getTotalDurationInMilliseconds() {
        return totalDuration;
    }
}
