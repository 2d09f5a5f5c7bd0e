/*
 * Reports itself as inactive and matches every criteria passed in, null included, since the
 * argument is not read.
 */
package com.v3d.equalcore.internal.scenario.criteria;

/**
 * Non-strict criteria, it match all
 */
public class MatchAllCriteria implements Criteria2 {

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean matches(Criteria2 you) {
        return true;
    }
}
