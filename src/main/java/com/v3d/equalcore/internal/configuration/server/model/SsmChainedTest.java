/*
 * Holds the SSM chained test scenarios behind an enable flag, with setters so the flag and list
 * can be replaced after parsing.
 */
package com.v3d.equalcore.internal.configuration.server.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class SsmChainedTest {

    @Expose
    @SerializedName(value = "enable")
    private boolean mEnable;

    /**
     * Starts empty so a missing "chainedtest" key still yields a usable list; an explicit JSON
     * null does not.
     */
    @Expose
    @SerializedName(value = "chainedtest")
    private ArrayList<SsmChainedtestScenario> ssmChainedtestScenarios = new ArrayList<>();

    public boolean isEnable() {
        return mEnable;
    }

    public ArrayList<SsmChainedtestScenario> getSsmChainedtestScenarios() {
        return ssmChainedtestScenarios;
    }

    public void setEnable(boolean value) {
        this.mEnable = value;
    }

    /**
     * Keeps the caller's list object rather than a copy.
     */
    public void setSsmChainedtestScenarios(ArrayList<SsmChainedtestScenario> value) {
        this.ssmChainedtestScenarios = value;
    }
}
