package com.v3d.equalcore.internal.scenario.criteria;

/**
 * This criteria says it is not active and always matches other criteria
 */
public class NoopCriteria implements Criteria2 {

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean matches(Criteria2 you) {
        // True for any argument, null included, while reporting itself inactive.
        return true;
    }
}
