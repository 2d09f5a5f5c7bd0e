/*
 * Holds one active flag that defaults to true when no value is given, and this flag is the only
 * field compared when matching another instance of this class.
 */
package com.v3d.equalcore.internal.scenario.criteria;

public class ImplicitActiveFlagCriteria implements Criteria2 {

    /**
     * the actual flag
     */
    private boolean active = true;

    /**
     * Constructor of this criteria object
     */
    public ImplicitActiveFlagCriteria(boolean active) {
        this.active = active;
    }

    @Override
    public boolean matches(Criteria2 criteria) {

        if (!(criteria instanceof ImplicitActiveFlagCriteria)) {
            return false;
        }

        final ImplicitActiveFlagCriteria that = ((ImplicitActiveFlagCriteria) criteria);

        return this.active == that.active;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    /**
     * The no-argument constructor leaves active at true, the same value as the field initializer.
     */
    public ImplicitActiveFlagCriteria() {
        active = true;
    }
}
