/*
 * Holds two booleans for callers to read, yet always reports itself active and matches any
 * criteria, so neither stored value affects matching.
 */
package com.v3d.equalcore.internal.scenario.criteria;

public class BooleanCriteria implements Criteria2 {
    private final boolean enabled;

    private final boolean flag;

    public BooleanCriteria(boolean enabled, boolean flag) {
        this.enabled = enabled;
        this.flag = flag;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isFlag() {
        return flag;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean matches(Criteria2 you) {
        return true;
    }
}
