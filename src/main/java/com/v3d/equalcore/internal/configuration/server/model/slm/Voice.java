/*
 * Wraps the voice slm block: Gson reads the object under "slm" into a SlmVoice. The getter returns
 * null when that key is absent.
 */
package com.v3d.equalcore.internal.configuration.server.model.slm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class Voice {

    @Expose
    @SerializedName(value = "slm")
    private SlmVoice slmVoice;

    public SlmVoice getSlmVoice() {
        return slmVoice;
    }
}
