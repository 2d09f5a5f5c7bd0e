/*
 * Gson model that groups the ssm and ocm chained test sections; either getter returns null when
 * its key is absent.
 */
package com.v3d.equalcore.internal.configuration.server.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class ChainedTests {

    @Expose
    @SerializedName(value = "ssm")
    private SsmChainedTest ssm;

    @Expose
    @SerializedName(value = "ocm")
    private OcmChainedTest ocm;

    public SsmChainedTest getSsm() {
        return ssm;
    }

    public OcmChainedTest getOcm() {
        return ocm;
    }
}
