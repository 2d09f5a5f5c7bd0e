/*
 * A light coverage event: the SIM it concerns, the previous and current network status, an event
 * id, an int value and a date.
 */
package com.v3d.equalcore.external.manager.result.data.light;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkStatus;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;

public interface EQCoverageDataLight {
    SimIdentifier getSimIdentifier();

    EQNetworkStatus getCurrentNetworkStatus();

    int getEventId();

    int getIntValue();

    long getDate();

    String formatString();

    EQNetworkStatus getLastNetworkStatus();
}
