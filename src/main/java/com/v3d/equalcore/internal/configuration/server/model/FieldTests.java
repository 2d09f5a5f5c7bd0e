/*
 * Wraps the "ocm" key of the field tests section in an OcmFieldTest.
 */
package com.v3d.equalcore.internal.configuration.server.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class FieldTests {

    @Expose
    @SerializedName(value = "ocm")
    private OcmFieldTest ocm;

    /**
     * Null when the section has no "ocm" key, since the field has no default.
     */
    public OcmFieldTest getOcm() {
        return ocm;
    }
}
