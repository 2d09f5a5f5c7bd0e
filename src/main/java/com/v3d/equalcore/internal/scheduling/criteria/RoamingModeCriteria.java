/*
 * Holds an enabled switch, a count, a track-ongoing switch and a RoamingMode for a roaming
 * schedule, and always reports itself as not GPS-based. The default constructor gives a disabled
 * instance with count 0, tracking off and RoamingMode.OFF.
 */
package com.v3d.equalcore.internal.scheduling.criteria;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

public class RoamingModeCriteria implements Criteria2 {

    /**
     * Criteria
     */
    @NonNull
    private final ScheduleCriteria criteria;

    private final boolean enabled;

    private final int count;

    private final boolean trackOngoing;

    @NonNull
    private final RoamingMode roamingMode;

    /**
     * ScheduleCriteria is the last parameter here but the first in RoamingDelayCriteria, so the
     * two constructors differ in argument order.
     */
    public RoamingModeCriteria(boolean enabled, int count, boolean trackOngoing, @NonNull RoamingMode roamingMode, @NonNull ScheduleCriteria criteria) {
        this.enabled = enabled;
        this.count = count;
        this.trackOngoing = trackOngoing;
        this.roamingMode = roamingMode;
        this.criteria = criteria;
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

    public boolean isTrackOngoing() {
        return trackOngoing;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public RoamingModeCriteria() {
        this(false,0,  false, RoamingMode.OFF, new ScheduleCriteria());
    }
}
