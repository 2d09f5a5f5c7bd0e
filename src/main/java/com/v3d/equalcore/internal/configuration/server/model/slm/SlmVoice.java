/*
 * Voice variant of Slm that adds the VoiceParams read from "voiceparams" to the inherited enable,
 * surveytest and gps fields. The getter returns null when that key is absent.
 */
package com.v3d.equalcore.internal.configuration.server.model.slm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.v3d.equalcore.internal.configuration.server.model.slm.voice.VoiceParams;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class SlmVoice extends Slm {

    @Expose
    @SerializedName(value = "voiceparams")
    private VoiceParams voiceparams;

    public VoiceParams getVoiceparams() {
        return voiceparams;
    }
}
