/*
 * Holds a fixed flag that isActive reports and takes no part in matching.
 */
package com.v3d.equalcore.internal.scenario.criteria;

/**
 * Criterion that is always active or always inactive.
 */
public class ConstantCriterion implements Criteria2 {
    private boolean enabled;

    public ConstantCriterion(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isActive() {
        return enabled;
    }

    @Override
    public boolean matches(Criteria2 criteria) {
        // Returns false for every argument, even another ConstantCriterion with the same flag or
        // this object itself.
        return false;
    }
}
