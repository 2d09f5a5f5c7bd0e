/*
 * Immutable holder of five hands-free settings, all set once through the constructor and only read
 * afterwards. getTimeout and getLimit return the same fields as getGenerationMode and
 * getMinDurationSeconds. isDisabledByScenario is the negation of isActive. matches compares
 * configurations value by value, so two separately built instances with the same settings count as
 * matching.
 */
package com.v3d.equalcore.internal.scenario.criteria;

/**
 * Settings of the hands-free detection service: whether the server's configuration activates it
 * and enables it, the detection interval (s), the generation mode (technology detail), which also
 * serves as the task timeout, and the minimum usage duration (s), which also serves as the task
 * limit. The default is inactive.
 */
public class HandsFreeConfig implements Criteria2 {

    private final boolean active;
    private final boolean enabled;
    private final int interval;
    private final int generationMode;
    private final int minDurationSeconds;

    /**
     * Every flag is false and every number zero, so isActive is false and isDisabledByScenario is
     * true.
     */
    public HandsFreeConfig() {
        this(false, false, 0, 0, 0);
    }

    /**
     * Values are stored as given, with no range checks; zero or negative intervals and durations
     * pass through unchanged.
     */
    public HandsFreeConfig(boolean active, boolean enabled, int interval, int generationMode, int minDurationSeconds) {
        this.active = active;
        this.enabled = enabled;
        this.interval = interval;
        this.generationMode = generationMode;
        this.minDurationSeconds = minDurationSeconds;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** The service is off when the server's configuration does not activate it. */
    public boolean isDisabledByScenario() {
        return !active;
    }

    public int getInterval() {
        return interval;
    }

    public int getGenerationMode() {
        return generationMode;
    }

    public int getTimeout() {
        return generationMode;
    }

    public int getMinDurationSeconds() {
        return minDurationSeconds;
    }

    public int getLimit() {
        return minDurationSeconds;
    }

    /**
     * Matches only another HandsFreeConfig whose five fields are all equal; a null argument fails
     * the instanceof test and gives false, as does any other Criteria2 type.
     */
    @Override
    public boolean matches(Criteria2 you) {
        if (!(you instanceof HandsFreeConfig)) {
            return false;
        }
        HandsFreeConfig other = (HandsFreeConfig) you;
        return active == other.active && enabled == other.enabled && interval == other.interval
                && generationMode == other.generationMode && minDurationSeconds == other.minDurationSeconds;
    }
}
