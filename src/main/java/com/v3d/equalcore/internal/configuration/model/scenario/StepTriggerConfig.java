/*
 * Immutable holder of the event a step waits for. Every trigger gets the same 60-second timeout,
 * whatever its event.
 */
package com.v3d.equalcore.internal.configuration.model.scenario;

import com.v3d.equalcore.internal.provider.EQKpiEvents;

import java.util.concurrent.TimeUnit;

/**
 * A step waits for the event of its trigger, at most the trigger's timeout.
 */
public class StepTriggerConfig {

    private static final long DEFAULT_TIMEOUT_SECONDS = 60;

    private final EQKpiEvents event;

    public StepTriggerConfig(EQKpiEvents event) {
        this.event = event;
    }

    public EQKpiEvents getEvent() {
        return event;
    }

    /**
     * Read together with getTimeUnit: 60 here means 60 seconds.
     */
    public long getTimeout() {
        return DEFAULT_TIMEOUT_SECONDS;
    }

    public TimeUnit getTimeUnit() {
        return TimeUnit.SECONDS;
    }
}
