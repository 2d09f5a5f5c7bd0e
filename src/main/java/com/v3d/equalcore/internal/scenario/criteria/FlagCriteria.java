package com.v3d.equalcore.internal.scenario.criteria;

/**
 * Simply set a flag
 */
public class FlagCriteria implements Criteria2 {

    /**
     * true if active
     */
    private final boolean active;

    /**
     * Construct with given values
     */
    public FlagCriteria(boolean active) {
        this.active = active;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public boolean matches(Criteria2 you) {
        // Matches only another FlagCriteria with the same active value. A null argument fails the
        // instanceof test and gives false.
        return you instanceof FlagCriteria && ((FlagCriteria)you).active == active;
    }
}
