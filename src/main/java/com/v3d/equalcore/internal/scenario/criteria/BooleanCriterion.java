/*
 * Wraps one fixed enabled flag, which isActive reports and matches compares.
 */
package com.v3d.equalcore.internal.scenario.criteria;

public class BooleanCriterion implements Criteria2 {

    private final boolean enabled;

    public BooleanCriterion(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isActive() {
        return enabled;
    }

    @Override
    public boolean matches(Criteria2 criteria) {
        // Only another BooleanCriterion with the same flag matches, so two disabled ones match;
        // any other Criteria2 type, or null, fails the instanceof test.
        return criteria instanceof BooleanCriterion && this.enabled == ((BooleanCriterion) criteria).enabled;
    }
}
