/*
 * Isho slm parameters: a duplicate flag and a duplicatetime int. Without their keys the flag reads
 * false and the time reads 0. Only Gson sets them.
 */
package com.v3d.equalcore.internal.configuration.server.model.slm.isho;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class IshoParams {

    @Expose
    @SerializedName(value = "duplicate")
    private boolean duplicate;

    @Expose
    @SerializedName(value = "duplicatetime")
    private int duplicatetime;

    public boolean isDuplicate() {
        return duplicate;
    }

    public int getDuplicatetime() {
        return duplicatetime;
    }
}
