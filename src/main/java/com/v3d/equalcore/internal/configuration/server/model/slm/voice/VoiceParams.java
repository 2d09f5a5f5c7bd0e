/*
 * Voice slm parameters that join a StatusCalculation and a VoiceObservation, each parsed from its
 * own key. Either getter returns null when its key is missing, so a nested read needs a check
 * first.
 */
package com.v3d.equalcore.internal.configuration.server.model.slm.voice;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class VoiceParams {

    @Expose
    @SerializedName(value = "statuscalculation")
    private StatusCalculation statusCalculation;

    @Expose
    @SerializedName(value = "voiceobservation")
    private VoiceObservation voiceObservation;

    public StatusCalculation getStatusCalculation() {
        return statusCalculation;
    }

    public VoiceObservation getVoiceObservation() {
        return voiceObservation;
    }
}
