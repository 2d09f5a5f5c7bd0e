package com.v3d.equalcore.internal.cube.model;

import com.v3d.equalcore.external.manager.result.data.cube.EQVoiceGeneralInformation;

/**
 * Bean object to describe general voice call information.
 */
public class VoiceGeneralInformation implements EQVoiceGeneralInformation {
    /**
     * Total incoming call duration
     */
    public long incomingCallDuration = 0L;

    /**
     * Total outgoing call duration
     */
    public long outgoingCallDuration = 0L;

    /**
     * Total call average
     */
    public long averageCallDuration = 0L;

    /**
     * Total call duration
     */
    public long totalCallDuration = 0L;

    /**
     * Incoming call count
     */
    public int incomingCallCount = 0;

    /**
     * Outgoing call count
     */
    public int outgoingCallCount = 0;

    /**
     * Call total count
     */
    public int totalCallCount = 0;

    /**
     * @see EQVoiceGeneralInformation
     */
    @Override
    public long getAverageCallDurationInMilliseconds() {
        // Stored as given and not computed here. For example, a total of 60000 ms over 3 calls
        // gives 20000 only if the writer stored 20000.
        return averageCallDuration;
    }

    /**
     * @see EQVoiceGeneralInformation
     */
    @Override
    public int getIncomingCallCount() {
        return incomingCallCount;
    }

    /**
     * @see EQVoiceGeneralInformation
     */
    @Override
    public long getIncomingCallDurationInMilliseconds() {
        return incomingCallDuration;
    }

    /**
     * @see EQVoiceGeneralInformation
     */
    @Override
    public int getOutgoingCallCount() {
        return outgoingCallCount;
    }

    /**
     * @see EQVoiceGeneralInformation
     */
    @Override
    public long getOutgoingCallDurationInMilliseconds() {
        return outgoingCallDuration;
    }

    /**
     * @see EQVoiceGeneralInformation
     */
    @Override
    public int getTotalCallCount() {
        // A separate field, so it need not equal incoming plus outgoing counts unless the writer
        // keeps them in step.
        return totalCallCount;
    }

    /**
     * @see EQVoiceGeneralInformation
     */
    @Override
    public long getTotalCallDurationInMilliseconds() {
        // Also stored separately from the incoming and outgoing durations, with no sum taken here.
        return totalCallDuration;
    }
}
