/*
 * Call statistics: counts and millisecond durations for incoming, outgoing and all calls, plus the
 * average call duration.
 */
package com.v3d.equalcore.external.manager.result.data.cube;

public interface EQVoiceGeneralInformation {
    long getAverageCallDurationInMilliseconds();

    int getIncomingCallCount();

    long getIncomingCallDurationInMilliseconds();

    int getOutgoingCallCount();

    long getOutgoingCallDurationInMilliseconds();

    int getTotalCallCount();

    long getTotalCallDurationInMilliseconds();
}
