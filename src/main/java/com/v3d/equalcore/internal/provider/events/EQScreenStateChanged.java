/*
 * Immutable screen event stamped with its creation time and carrying no server id. Screen on maps
 * to int value 1 and screen off to 0, and formatString gives the same digit as text.
 */
package com.v3d.equalcore.internal.provider.events;

/**
 * Screen switched on or off event
 */
public class EQScreenStateChanged implements EQKpiEventInterface {

    private final boolean mScreenOn;

    private final long mTimeStamp;

    public EQScreenStateChanged(boolean screenOn) {
        this.mScreenOn = screenOn;
        this.mTimeStamp = System.currentTimeMillis();
    }

    public boolean isScreenOn() {
        return mScreenOn;
    }

    @Override
    public int getEventId() {
        return -1;
    }

    @Override
    public int getIntValue() {
        return mScreenOn ? 1 : 0;
    }

    @Override
    public long getDate() {
        return mTimeStamp;
    }

    @Override
    public String formatString() {
        return String.valueOf(getIntValue());
    }
}
