/*
 * Immutable holder of a scenario's enabled flag and adaptive timer values. The no-argument
 * constructor gives a disabled config with every value 0.
 */
package com.v3d.equalcore.internal.configuration.model.scenario;

/**
 * The adaptive timer of a scenario: between two runs it waits the GPS distance divided by the
 * speed, kept between the min and max timer, and the default timer when there is no speed; the
 * max timer after max iteration runs in a row without speed. Times in seconds.
 */
public class ScenarioConfig {

    private final boolean enabled;
    private final int minTimer;
    private final int maxTimer;
    private final int gpsDistance;
    private final int maxIteration;
    private final int defaultTimer;

    public ScenarioConfig() {
        this(false, 0, 0, 0, 0, 0);
    }

    /**
     * Values are stored as given; nothing checks that minTimer is at most maxTimer or that any
     * value is positive.
     */
    public ScenarioConfig(boolean enabled, int minTimer, int maxTimer, int gpsDistance, int maxIteration, int defaultTimer) {
        this.enabled = enabled;
        this.minTimer = minTimer;
        this.maxTimer = maxTimer;
        this.gpsDistance = gpsDistance;
        this.maxIteration = maxIteration;
        this.defaultTimer = defaultTimer;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns the same flag as isEnabled, so enabling the scenario also enables its adaptive
     * timer.
     */
    public boolean isAdaptiveTimerEnabled() {
        return enabled;
    }

    public int getMinTimer() {
        return minTimer;
    }

    public int getMaxTimer() {
        return maxTimer;
    }

    public int getGpsDistance() {
        return gpsDistance;
    }

    /**
     * The distance that a run covers, divided by the speed to give the delay.
     */
    public int getTimerBase() {
        // Same gpsDistance field as getGpsDistance, so the two getters always agree.
        return gpsDistance;
    }

    public int getMaxIteration() {
        return maxIteration;
    }

    public int getDefaultTimer() {
        return defaultTimer;
    }

    /**
     * Returns defaultTimer, the same value as getDefaultTimer.
     */
    public int getTimer() {
        return defaultTimer;
    }
}
