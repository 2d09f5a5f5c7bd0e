/*
 * Holds a delay, a count, a flag, a track-ongoing switch and a RoamingMode for a roaming-related
 * schedule, and always reports itself as not GPS-based. The default constructor uses -1 for both
 * delay and count, false for both switches and RoamingMode.OFF.
 */
package com.v3d.equalcore.internal.scheduling.criteria;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

public class RoamingDelayCriteria implements Criteria2 {

    /**
     * Criteria
     */
    @NonNull
    private final ScheduleCriteria criteria;

    private final boolean flag;

    private final long delay;

    private final boolean trackOngoing;

    /**
     * Not final, unlike the other fields, but only the constructor assigns it.
     */
    private int count;

    @NonNull
    private final RoamingMode roamingMode;

    /**
     * delay is a long while count is an int; in the default constructor the literal -1 for delay
     * is widened to -1L.
     */
    public RoamingDelayCriteria(@NonNull ScheduleCriteria criteria, boolean flag, long delay, int count, boolean trackOngoing, @NonNull RoamingMode roamingMode) {
        this.criteria = criteria;
        this.flag = flag;
        this.delay = delay;
        this.count = count;
        this.trackOngoing = trackOngoing;
        this.roamingMode = roamingMode;
    }

    @Override
    public ScheduleCriteria getScheduleCriteria() {
        return criteria;
    }

    @Override
    public boolean isGpsBased() {
        return false;
    }

    public int getCount() {
        return count;
    }

    @NonNull
    public RoamingMode getRoamingMode() {
        return roamingMode;
    }

    public long getDelay() {
        return delay;
    }

    public boolean isFlag() {
        return flag;
    }

    public boolean isTrackOngoing() {
        return trackOngoing;
    }

    public RoamingDelayCriteria() {
        this(new ScheduleCriteria(), false, -1, -1, false, RoamingMode.OFF);
    }
}
