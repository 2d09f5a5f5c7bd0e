package com.v3d.equalcore.internal.scenario.criteria;

/**
 * Returns always false, useful to prevent any match of the criteria
 */
public class NeverMatchesCriteria implements Criteria2 {

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean matches(Criteria2 you) {
        // Returns false for every argument, this instance included, while still reporting itself
        // active.
        return false;
    }
}
