package com.v3d.equalcore.internal.scheduling;

import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.task.ScheduleCriteria;

public class TaskScheduler {

    /**
     * Schedule a task with a default scheduling criteria.
     *
     * @param task the task to be scheduled
     */
    public void submit(@Nullable Task2 task) {

    }

    /**
     * Schedule a task with a specific criteria.
     *
     * @param task     the task to be scheduled
     * @param criteria the scheduling criteria
     */
    public void submit(@Nullable Task2 task, @Nullable ScheduleCriteria criteria) {

    }

    /**
     * Schedule a task with a specific criteria and an additional flag.
     *
     * @param task     the task to be scheduled
     * @param criteria the scheduling criteria
     * @param isAlways additional scheduling flag
     */
    public void submitWithRetry(@Nullable Task2 task, @Nullable ScheduleCriteria criteria, boolean isAlways) {

    }

    /**
     * Cancel a task.
     *
     * @param task the task to be stopped
     */
    public void cancel(@Nullable Task2 task) {

    }

    /**
     * Reschedule an already existing task.
     *
     * @param task     the task to be rescheduled.
     */
    public void reschedule(@Nullable Task2 task) {

    }
}
