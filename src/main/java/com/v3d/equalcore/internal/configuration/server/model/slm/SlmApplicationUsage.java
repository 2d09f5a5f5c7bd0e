/*
 * Application usage variant of Slm. It adds the ApplicationParams block read from
 * "applicationparams" to the inherited enable flag, survey tests and Gps, and the getter returns
 * null when that key is absent.
 */
package com.v3d.equalcore.internal.configuration.server.model.slm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.v3d.equalcore.internal.configuration.server.model.slm.applicationusage.ApplicationParams;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class SlmApplicationUsage extends Slm {

    @Expose
    @SerializedName(value = "applicationparams")
    private ApplicationParams applicationParams;

    public ApplicationParams getApplicationParams() {
        return applicationParams;
    }
}
