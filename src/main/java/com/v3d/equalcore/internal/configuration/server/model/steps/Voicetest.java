/*
 * Voice test step: a phonenumber string and a timeout int, plus the inherited useractivity flag. A
 * missing phonenumber reads null and a missing timeout reads 0.
 */
package com.v3d.equalcore.internal.configuration.server.model.steps;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class Voicetest extends Step {

    @Expose
    @SerializedName(value = "phonenumber")
    private String phonenumber;

    @Expose
    @SerializedName(value = "timeout")
    private int timeout;

    public String getPhonenumber() {
        return phonenumber;
    }

    public int getTimeout() {
        return timeout;
    }
}
