/*
 * Isho variant of Slm that adds the IshoParams read from "ishoparams" to the inherited enable,
 * surveytest and gps fields. The getter returns null when "ishoparams" is absent.
 */
package com.v3d.equalcore.internal.configuration.server.model.slm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.v3d.equalcore.internal.configuration.server.model.slm.isho.IshoParams;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class SlmIsho extends Slm {

    @Expose
    @SerializedName(value = "ishoparams")
    private IshoParams ishoParams;

    public IshoParams getIshoParams() {
        return ishoParams;
    }
}
