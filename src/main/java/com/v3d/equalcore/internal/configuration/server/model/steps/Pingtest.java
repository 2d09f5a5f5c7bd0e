/*
 * Ping test step: a url string and a timeout int, plus the useractivity flag inherited from Step.
 * The url is null, and the timeout 0, when their keys are absent.
 */
package com.v3d.equalcore.internal.configuration.server.model.steps;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class Pingtest extends Step {

    @Expose
    @SerializedName(value = "url")
    private String url;

    @Expose
    @SerializedName(value = "timeout")
    private int timeout;

    public String getUrl() {
        return url;
    }

    public int getTimeout() {
        return timeout;
    }
}
