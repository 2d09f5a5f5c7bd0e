package com.v3d.equalcore.internal.scheduling.criteria;

import com.v3d.equalcore.internal.task.ScheduleCriteria;

/**
 * Base criteria
 */
public interface Criteria2 {

    /**
     * Get the schedule common criteria
     * @return  schedule criteria
     */
    ScheduleCriteria getScheduleCriteria();

    /**
     * Find out whether Gps task
     * @return true if it is
     */
    boolean isGpsBased();

}
