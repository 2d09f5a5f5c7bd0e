/*
 * Holds boot task settings: an active flag, a task id, a GPS configuration and a repeat flag, all
 * fixed at construction; the task name is the constant BOOT_TASK whatever the id.
 */
package com.v3d.equalcore.internal.tasks;

import com.v3d.android.library.core.configuration.GpsConfiguration;

public class BootTask implements TaskConfiguration {

    private final boolean active;
    private final int taskId;
    private final GpsConfiguration gpsConfiguration;
    private final boolean repeat;

    public BootTask(boolean active, int taskId, GpsConfiguration gpsConfiguration, boolean repeat) {
        this.active = active;
        this.taskId = taskId;
        this.gpsConfiguration = gpsConfiguration;
        this.repeat = repeat;
    }

    public int getTaskId() {
        return taskId;
    }

    public GpsConfiguration getGpsConfiguration() {
        return gpsConfiguration;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Default constructor
     */
    public BootTask() {
        // Delegates to the full constructor with inactive, id -1, no repeat, and a
        // GpsConfiguration built from fixed values.
        this(false, -1, new GpsConfiguration(0x2, -1L, -1, 0, 4, false), false);
    }

    public String getTaskName() {
        return "BOOT_TASK";
    }
}
