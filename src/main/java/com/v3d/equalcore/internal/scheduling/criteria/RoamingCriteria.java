/*
 * Holds a roaming-related schedule setting: an enabled switch, a roaming-allowed switch, an
 * integer value, a trigger-mode switch and a RoamingMode. It always reports itself as not
 * GPS-based. The no-argument constructor delegates with every switch false, value -1 and
 * RoamingMode.OFF.
 */
package com.v3d.equalcore.internal.scheduling.criteria;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

public class RoamingCriteria implements Criteria2 {

    private final boolean enabled;

    private final int value;

    private final boolean triggerMode;

    @NonNull
    private final RoamingMode roamingMode;

    private final boolean roamingAllowed;

    /**
     * Criteria
     */
    @NonNull
    private final ScheduleCriteria criteria;

    /**
     * roamingAllowed is the second parameter although it is declared fifth among the fields.
     * Swapping it with enabled at a call site compiles without complaint, since both are boolean.
     */
    public RoamingCriteria(boolean enabled, boolean roamingAllowed, int value, boolean triggerMode, @NonNull RoamingMode roamingMode, @NonNull ScheduleCriteria criteria) {
        this.enabled = enabled;
        this.value = value;
        this.triggerMode = triggerMode;
        this.roamingMode = roamingMode;
        this.roamingAllowed = roamingAllowed;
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

    public int getValue() {
        return value;
    }

    @NonNull
    public RoamingMode getRoamingMode() {
        return roamingMode;
    }

    public boolean isTriggerMode() {
        return triggerMode;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isRoamingAllowed() {
        return roamingAllowed;
    }

    public RoamingCriteria() {
        this(false, false, -1, false, RoamingMode.OFF, new ScheduleCriteria());
    }
}
