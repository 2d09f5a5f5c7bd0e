/*
 * Immutable battery state event, stamped with its creation time in milliseconds and carrying no
 * server id. Its int value and its text both come from the ordinal of the status enum, so
 * reordering EQBatteryStatus changes the reported values.
 */
package com.v3d.equalcore.internal.provider.events;

import com.v3d.equalcore.external.manager.result.enums.EQBatteryPowerMode;
import com.v3d.equalcore.external.manager.result.enums.EQBatteryStatus;

/**
 * Battery status or power mode changed event (formatted by its status)
 */
public class EQBatteryStateChanged implements EQKpiEventInterface {

    private final EQBatteryStatus mStatus;

    private final EQBatteryPowerMode mPowerMode;

    private final long mTimeStamp;

    public EQBatteryStateChanged(EQBatteryStatus status, EQBatteryPowerMode powerMode) {
        this.mStatus = status;
        this.mPowerMode = powerMode;
        this.mTimeStamp = System.currentTimeMillis();
    }

    @Override
    public int getEventId() {
        return -1;
    }

    @Override
    public int getIntValue() {
        // A null status given to the constructor fails here with NullPointerException, not at
        // construction.
        return mStatus.ordinal();
    }

    @Override
    public long getDate() {
        return mTimeStamp;
    }

    @Override
    public String formatString() {
        return String.valueOf(mStatus.ordinal());
    }
}
