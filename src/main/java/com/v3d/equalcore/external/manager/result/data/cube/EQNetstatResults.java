/*
 * Time spent in emergency, home network and roaming states, plus the total, in milliseconds.
 */
package com.v3d.equalcore.external.manager.result.data.cube;

public interface EQNetstatResults {
    long getEmergencyDurationInMilliseconds();

    long getHomeNetworkDurationInMilliseconds();

    long getRoamingDurationInMilliseconds();

    long getTotalDurationInMilliseconds();
}
