/*
 * Holds hands-free task settings: enabled and muted flags, a task id, a duration, a volume and a
 * threshold, all fixed at construction.
 */
package com.v3d.equalcore.internal.tasks;

public class HandsFreeTask implements TaskConfiguration {

    private final boolean enabled;
    private final boolean muted;
    private final int taskId;
    private final int duration;
    private final int volume;
    private final int threshold;

    public HandsFreeTask(boolean enabled, boolean muted, int taskId, int duration, int volume,
                         int threshold) {
        this.enabled = enabled;
        this.muted = muted;
        this.taskId = taskId;
        this.duration = duration;
        this.volume = volume;
        this.threshold = threshold;
    }

    public int getDuration() {
        return duration;
    }

    public String getTaskName() {
        // The id follows an underscore, so taskId 5 gives HANDS_FREE_TASK_5.
        return "HANDS_FREE_TASK_" + taskId;
    }

    public int getTaskId() {
        return taskId;
    }

    public int getVolume() {
        return volume;
    }

    public int getThreshold() {
        return threshold;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * Default constructor
     */
    public HandsFreeTask() {
        // Defaults to disabled but muted, with id 100 and -1 for duration, volume and threshold,
        // so the default name is HANDS_FREE_TASK_100.
        this(false, true, 100, -1, -1, -1);
    }
}
