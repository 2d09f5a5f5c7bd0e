package com.v3d.equalcore.internal.task.scheduler;

import com.v3d.equalcore.internal.task.ScheduleCriteria;

public interface Trigger {

    /**
     * Even base id. TaskManager uses it as the map key and matches stored rows by it.
     */
    int getId();

    /**
     * Check if the trigger can be scheduled with the {@linkplain ScheduleCriteria}
     * @param criteria the scheduleCriteria
     * @return true if the trigger can be scheduled
     */
    boolean isApplicable(ScheduleCriteria criteria);

    /**
     * Commit the task to the trigger according to the {@linkplain ScheduleCriteria}
     * @param criteria the scheduleCriteria
     * @return true if the job was successfully scheduled
     */
    boolean schedule(ScheduleCriteria criteria);

    /**
     * Cancels whatever this trigger has pending. Alarm triggers call it before setting a new
     * alarm.
     */
    void cleanUp();


    /**
     * return true if is already scheduled
     *
     * @return true if a job of this trigger is already scheduled
     */
    boolean isScheduled();
}
