/*
 * Describes one SSM chained test scenario: label, mode, iteration count, whether cancel mode is
 * ignored, and the GPS, step, adaptive timer, random timer and scheduling sections. The exposed
 * fields come from the JSON, while triggers and filters are transient, so Gson's reflection skips
 * them and setTriggers and setFilters are their only way in.
 */
package com.v3d.equalcore.internal.configuration.server.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.v3d.equalcore.internal.configuration.server.model.steps.TestFilter;
import com.v3d.equalcore.internal.configuration.server.model.steps.TestTrigger;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class SsmChainedtestScenario {

    @Expose
    @SerializedName(value = "label")
    private String label;

    /**
     * mode is a raw int and reads zero when the key is absent.
     */
    @Expose
    @SerializedName(value = "mode")
    private int mode;

    @Expose
    @SerializedName(value = "iteration")
    private int iteration;

    @Expose
    @SerializedName(value = "ignorecancelmode")
    private boolean ignoreCancelMode;

    @Expose
    @SerializedName(value = "gps")
    private Gps gps;

    @Expose
    @SerializedName(value = "steps")
    private Steps steps;

    /**
     * adaptiveTimer and randomTimer have no default and are null when absent, so either, both or
     * neither may be set.
     */
    @Expose
    @SerializedName(value = "adaptivetimer")
    private AdaptiveTimer adaptiveTimer;

    @Expose
    @SerializedName(value = "randomtimer")
    private RandomTimer randomTimer;

    /**
     * Starts as a fresh Scheduling, disabled with no periods, so getScheduling is non-null when
     * the key is missing; an explicit JSON null still clears it.
     */
    @Expose
    @SerializedName(value = "scheduling")
    private Scheduling scheduling = new Scheduling();

    /**
     * Read by SsmChainedTestDeserializer from the "triggers" wrapper, not by Gson.
     */
    private transient List<TestTrigger> triggers = new ArrayList<>();

    /**
     * Read by SsmChainedTestDeserializer from the "filters" wrapper, not by Gson.
     */
    private transient List<TestFilter> filters = new ArrayList<>();

    public String getLabel() {
        return label;
    }

    public int getMode() {
        return mode;
    }

    public int getIteration() {
        return iteration;
    }

    public boolean getIgnoreCancelMode() {
        return ignoreCancelMode;
    }

    public Gps getGps() {
        return gps;
    }

    public Steps getSteps() {
        return steps;
    }

    public AdaptiveTimer getAdaptiveTimer() {
        return adaptiveTimer;
    }

    public RandomTimer getRandomTimer() {
        return randomTimer;
    }

    public Scheduling getScheduling() {
        return scheduling;
    }

    public List<TestTrigger> getTriggers() {
        return triggers;
    }

    public List<TestFilter> getFilters() {
        return filters;
    }

    /**
     * Stores the list as given; passing null makes getTriggers return null, and setFilters behaves
     * the same way for filters.
     */
    public void setTriggers(List<TestTrigger> value) {
        this.triggers = value;
    }

    public void setFilters(List<TestFilter> value) {
        this.filters = value;
    }
}
