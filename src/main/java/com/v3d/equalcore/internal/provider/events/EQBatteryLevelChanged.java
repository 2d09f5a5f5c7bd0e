/*
 * Immutable battery level event whose level is both its int value and its text. It is stamped with
 * the wall-clock time in milliseconds at construction and carries no server id (-1).
 */
package com.v3d.equalcore.internal.provider.events;

/**
 * Battery level changed event
 */
public class EQBatteryLevelChanged implements EQKpiEventInterface {

    private final int mLevel;

    private final long mTimeStamp;

    public EQBatteryLevelChanged(int level) {
        this.mLevel = level;
        this.mTimeStamp = System.currentTimeMillis();
    }

    @Override
    public int getEventId() {
        return -1;
    }

    @Override
    public int getIntValue() {
        return mLevel;
    }

    @Override
    public long getDate() {
        return mTimeStamp;
    }

    @Override
    public String formatString() {
        return String.valueOf(mLevel);
    }
}
