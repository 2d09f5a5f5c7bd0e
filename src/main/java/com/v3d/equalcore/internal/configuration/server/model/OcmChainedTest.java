/*
 * Groups the OCM chained test scenarios under an enabled flag; unlike most sections it has
 * setters, so code can change both after parsing.
 */
package com.v3d.equalcore.internal.configuration.server.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class OcmChainedTest {

    @Expose
    @SerializedName(value = "enabled")
    private boolean enabled;

    /**
     * Starts empty so the getter is non-null when the "chainedtest" key is absent; an explicit
     * JSON null still makes it null.
     */
    @Expose
    @SerializedName(value = "chainedtest")
    private ArrayList<OcmChainedtestScenario> ocmChainedtestScenario = new ArrayList<>();

    public boolean isEnabled() {
        return enabled;
    }

    public ArrayList<OcmChainedtestScenario> getOcmChainedtestScenario() {
        return ocmChainedtestScenario;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it show through the
     * getter.
     */
    public void setOcmChainedtestScenario(ArrayList<OcmChainedtestScenario> value) {
        this.ocmChainedtestScenario = value;
    }
}
