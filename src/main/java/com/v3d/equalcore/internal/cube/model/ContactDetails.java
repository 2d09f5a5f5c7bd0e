package com.v3d.equalcore.internal.cube.model;

import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.result.data.cube.EQContactDetails;

/**
 * Bean object to describe a contact call details
 */
public class ContactDetails implements EQContactDetails {

    /**
     * Outgoing call count
     */
    public int outgoingCallCount = 0;

    /**
     * Incoming call count
     */
    public int incomingCallCount = 0;

    /**
     * Outgoing call duration
     */
    public long outgoingCallDuration = 0L;

    /**
     * Incoming call duration
     */
    public long incomingCallDuration = 0L;

    /**
     * Contact phone number
     */
    @Nullable
    public String phoneNumber;


    /**
     * @see EQContactDetails
     */
    @Override
    public int getIncomingCallCount() {
        // Every getter returns a public field as set by whoever fills this bean; counts and
        // durations all start at zero.
        return incomingCallCount;
    }

    /**
     * @see EQContactDetails
     */
    @Override
    public long getIncomingCallDurationInMilliseconds() {
        return incomingCallDuration;
    }

    /**
     * @see EQContactDetails
     */
    @Override
    public int getOutgoingCallCount() {
        return outgoingCallCount;
    }

    /**
     * @see EQContactDetails
     */
    @Override
    public long getOutgoingCallDurationInMilliseconds() {
        return outgoingCallDuration;
    }

    /**
     * @see EQContactDetails
     */
    @Override
    @Nullable
    public String getPhoneNumber() {
        // Null when no number was assigned, since this field has no default.
        return phoneNumber;
    }
}
