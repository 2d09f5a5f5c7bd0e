/*
 * Alerting data holding an outgoing call duration in milliseconds, which the getter returns as is.
 */
package com.v3d.equalcore.internal.voicecall.alerting;

import com.v3d.equalcore.external.manager.alerting.data.EQVoiceGeneralInformationAlerting;

public class OutgoingCallAlerting implements EQVoiceGeneralInformationAlerting {

    /**
     * The field is public and writable, and it stays 0 until something sets it.
     */
    public long outgoingCallDurationMs = 0;


    @Override
    public long getOutgoingCallDurationInMilliseconds() {
        return outgoingCallDurationMs;
    }
}
