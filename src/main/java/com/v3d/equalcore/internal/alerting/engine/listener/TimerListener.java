/*
 * One callback keyed by SIM slot id, so a single listener can follow the timers of several slots.
 */
package com.v3d.equalcore.internal.alerting.engine.listener;

/**
 * Told by a SIM slot's timer how long that slot has been without coverage (-1 when stopped).
 */
public interface TimerListener {

    void setNoCoverageDuration(int simSlotId, long durationMs);
}
