package com.v3d.equalcore.internal.scenario.criteria;

/**
 * Active criteria that never matches any other criteria
 */
public class StrictNeverMatchesCriteria implements Criteria2 {

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean matches(Criteria2 you) {
        return false;
    }
}
