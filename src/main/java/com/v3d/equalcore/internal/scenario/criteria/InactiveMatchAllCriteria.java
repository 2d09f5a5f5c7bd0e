/*
 * Reports itself as inactive and matches any criteria passed in, including null, since the
 * argument is never read.
 */
package com.v3d.equalcore.internal.scenario.criteria;

/**
 * Non-strict inactive criteria, it matches all
 */
public class InactiveMatchAllCriteria implements Criteria2 {

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean matches(Criteria2 you) {
        return true;
    }
}
