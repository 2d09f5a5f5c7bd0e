package com.v3d.equalcore.internal.scenario.criteria;

/**
 * A criteria that can be active and matched against another one
 */
public interface Criteria2 {

    /**
     * Is active gives info on the application of this criteria
     * @return true if active
     */
    boolean isActive();

    /**
     * Match two criteria
     *
     * @param you the object to match this shall be the same type
     * @return true if they match
     */
    boolean matches(Criteria2 you);

}
