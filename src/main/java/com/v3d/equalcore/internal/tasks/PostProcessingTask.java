/*
 * Holds only an active flag and a task id for a post-processing task, and reports a fixed task
 * name.
 */
package com.v3d.equalcore.internal.tasks;

public class PostProcessingTask implements TaskConfiguration {

    private final boolean active;
    private final int taskId;

    public PostProcessingTask(boolean active, int taskId) {
        this.active = active;
        this.taskId = taskId;
    }

    public int getTaskId() {
        return taskId;
    }

    public String getTaskName() {
        return "POST_PROCESSING_TASK";
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Default constructor
     */
    public PostProcessingTask() {
        // The defaults match most other tasks here: inactive with id -1.
        this.active = false;
        this.taskId = -1;
    }
}
