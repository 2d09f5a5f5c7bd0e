/*
 * Outgoing call time for a period, as a long count of milliseconds.
 */
package com.v3d.equalcore.external.manager.alerting.data;

/**
 * The duration of the outgoing calls of a period.
 */
public interface EQVoiceGeneralInformationAlerting {

    long getOutgoingCallDurationInMilliseconds();
}
