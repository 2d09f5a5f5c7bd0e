/*
 * Keeps the enabled flag and priority shared by its subclasses and reports the flag through
 * isActive. It does not implement matches itself, so each concrete subclass such as GpsCriterion
 * supplies it.
 */
package com.v3d.equalcore.internal.scenario.criteria;

public abstract class BaseCriterion implements Criteria2 {

    protected final boolean enabled;
    protected final int priority;

    public BaseCriterion(boolean enabled, int priority) {
        this.enabled = enabled;
        this.priority = priority;
    }

    @Override
    public boolean isActive() {
        return enabled;
    }

    public int getPriority() {
        return priority;
    }
}
