/*
 * Immutable Wi-Fi status event stamped with its creation time. Its int value and text are the
 * ordinal of the status, so they shift if EQWiFiStatus is reordered.
 */
package com.v3d.equalcore.internal.provider.events;

import com.v3d.equalcore.external.manager.result.enums.EQWiFiStatus;

/**
 * Wi-Fi status changed event
 */
public class EQWiFiStatusChanged implements EQKpiEventInterface {

    private final EQWiFiStatus mState;

    private final long mTimeStamp;

    public EQWiFiStatusChanged(EQWiFiStatus state) {
        this.mState = state;
        this.mTimeStamp = System.currentTimeMillis();
    }

    public EQWiFiStatus getState() {
        return mState;
    }

    @Override
    public int getEventId() {
        return -1;
    }

    @Override
    public int getIntValue() {
        // A null state fails here with NullPointerException rather than at construction.
        return mState.ordinal();
    }

    @Override
    public long getDate() {
        return mTimeStamp;
    }

    @Override
    public String formatString() {
        return String.valueOf(mState.ordinal());
    }
}
