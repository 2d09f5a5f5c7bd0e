/*
 * Call totals for one phone number: incoming and outgoing counts, and durations in milliseconds.
 */
package com.v3d.equalcore.external.manager.result.data.cube;

public interface EQContactDetails {
    String getPhoneNumber();

    int getIncomingCallCount();

    long getIncomingCallDurationInMilliseconds();

    int getOutgoingCallCount();

    long getOutgoingCallDurationInMilliseconds();
}
