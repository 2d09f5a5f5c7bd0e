/*
 * Wraps one boolean that serves both as the active state and as the only value compared when
 * matching another criteria of the same class.
 */
package com.v3d.equalcore.internal.scenario.criteria;

public class ActiveFlagCriteria implements Criteria2 {

    /**
     * the actual flag
     */
    private final boolean active;

    /**
     * Constructor of this criteria object
     */
    public ActiveFlagCriteria(boolean active) {
        this.active = active;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public boolean matches(Criteria2 criteria) {

        // Null or any other criteria type fails here before the cast.
        if (!(criteria instanceof ActiveFlagCriteria)) {
            return false;
        }

        final ActiveFlagCriteria your = ((ActiveFlagCriteria) criteria);

        return active == your.active;
    }
}
