/*
 * Holds the list of OCM field test scenarios read from the "fieldtest" key.
 */
package com.v3d.equalcore.internal.configuration.server.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class OcmFieldTest {

    /**
     * Starts empty so the getter is non-null when the key is missing and the no-argument
     * constructor is used.
     */
    @Expose
    @SerializedName(value = "fieldtest")
    private ArrayList<OcmFieldtestScenario> ocmFieldtestScenario = new ArrayList<>();

    public ArrayList<OcmFieldtestScenario> getOcmFieldtestScenario() {
        return ocmFieldtestScenario;
    }

    public OcmFieldTest() {
    }

    /**
     * Copies the given list into a new ArrayList, so later changes to the argument do not reach
     * this object; a null argument throws NullPointerException.
     */
    public OcmFieldTest(List<OcmFieldtestScenario> scenarios) {
        this.ocmFieldtestScenario = new ArrayList<>(scenarios);
    }
}
