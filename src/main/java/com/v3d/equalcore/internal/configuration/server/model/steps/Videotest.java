/*
 * Video test step: a provider int, a videoid string and a timeout int, with useractivity inherited
 * from Step. Missing keys leave provider and timeout at 0 and videoid null. The provider number is
 * passed on as is, with no check here.
 */
package com.v3d.equalcore.internal.configuration.server.model.steps;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class Videotest extends Step {

    @Expose
    @SerializedName(value = "provider")
    private int provider;

    @Expose
    @SerializedName(value = "videoid")
    private String videoid;

    @Expose
    @SerializedName(value = "timeout")
    private int timeout;

    public int getProvider() {
        return provider;
    }

    public String getVideoid() {
        return videoid;
    }

    public int getTimeout() {
        return timeout;
    }
}
