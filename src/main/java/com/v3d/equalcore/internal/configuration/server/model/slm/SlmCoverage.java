/*
 * Coverage variant of Slm that adds the CoverageParams read from "coverageparams". Gson also
 * parses the inherited enable, surveytest and gps keys, and the getter returns null if
 * "coverageparams" is missing.
 */
package com.v3d.equalcore.internal.configuration.server.model.slm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.v3d.equalcore.internal.configuration.server.model.slm.coverage.CoverageParams;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class SlmCoverage extends Slm {

    @Expose
    @SerializedName(value = "coverageparams")
    private CoverageParams coverageParams;

    public CoverageParams getCoverageParams() {
        return coverageParams;
    }
}
