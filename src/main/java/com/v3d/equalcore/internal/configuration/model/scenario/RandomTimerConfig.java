/*
 * Immutable pair of a random-timer flag and a weekly test count; the no-argument form is disabled
 * with zero tests.
 */
package com.v3d.equalcore.internal.configuration.model.scenario;

public class RandomTimerConfig {
    private final boolean enabled;
    private final int testsPerWeek;

    public RandomTimerConfig() {
        this(false, 0);
    }

    public int getTestsPerWeek() {
        return testsPerWeek;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public RandomTimerConfig(boolean enabled, int testsPerWeek) {
        this.enabled = enabled;
        this.testsPerWeek = testsPerWeek;
    }
}
