/*
 * Marks a device state change that carries only its creation time; getEventId and getDate return
 * values, while getIntValue and formatString throw UnsupportedOperationException, so consumers
 * must not call them.
 */
package com.v3d.equalcore.internal.provider.events;

/**
 * Event raised when the device state changes.
 */
public class EQDeviceStateChanged implements EQKpiEventInterface {

    /**
     * Timestamp of this event
     */
    private long mTimeStamp;


    public EQDeviceStateChanged(String state) {
        this.mTimeStamp = System.currentTimeMillis();
    }

    @Override
    public int getEventId() {
        return -1;
    }

    @Override
    public int getIntValue() {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getDate() {
        return this.mTimeStamp;
    }

    @Override
    public String formatString() {
        throw new UnsupportedOperationException();
    }
}
