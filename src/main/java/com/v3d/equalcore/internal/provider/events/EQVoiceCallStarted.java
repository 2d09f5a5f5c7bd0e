/*
 * Immutable voice call start event that keeps the call's own timestamp, the phone number and the
 * direction. Its creation time is used as the event date. The int value and the text are the
 * ordinal of the direction, or -1 when no direction is given.
 */
package com.v3d.equalcore.internal.provider.events;

import com.v3d.equalcore.internal.kpi.enums.EQDirection;

/**
 * Voice call started event. The call is identified by its start timestamp.
 */
public class EQVoiceCallStarted implements EQKpiEventInterface {

    private final long mCallTimestamp;

    private final String mPhoneNumber;

    private final EQDirection mDirection;

    private final long mTimeStamp;

    public EQVoiceCallStarted(long callTimestamp, String phoneNumber, EQDirection direction) {
        this.mCallTimestamp = callTimestamp;
        this.mPhoneNumber = phoneNumber;
        this.mDirection = direction;
        this.mTimeStamp = System.currentTimeMillis();
    }

    /**
     * The call timestamp doubles as the call id and is boxed into a Long, so this never returns
     * null.
     */
    public Long getCallId() {
        return mCallTimestamp;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public EQDirection getDirection() {
        return mDirection;
    }

    @Override
    public int getEventId() {
        return -1;
    }

    @Override
    public int getIntValue() {
        return mDirection != null ? mDirection.ordinal() : -1;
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
