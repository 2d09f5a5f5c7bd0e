/*
 * Carries the license section's single flag, read from "licenseactive".
 */
package com.v3d.equalcore.internal.configuration.server.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class License {

    @Expose
    @SerializedName(value = "licenseactive")
    private boolean licenseactive;

    /**
     * False when the key is missing, since the primitive has no initializer.
     */
    public boolean isLicenseActive() {
        return licenseactive;
    }
}
