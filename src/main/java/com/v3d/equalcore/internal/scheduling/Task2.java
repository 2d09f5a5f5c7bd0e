package com.v3d.equalcore.internal.scheduling;

/**
 * Common type of every task that TaskFactory.createTask returns.
 */
public interface Task2 {

    /**
     * Code to be executed when submitted.
     *
     * @param scheduler the scheduler running the task
     */
    void executeTask(TaskScheduler scheduler);

    /**
     * Stops the task.
     */
    void stop();
}
