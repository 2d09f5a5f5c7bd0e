/*
 * Holds logs task settings: an active flag, a task id, a size limit and an optional upload URL,
 * all read back through getters.
 */
package com.v3d.equalcore.internal.tasks;

import androidx.annotation.Nullable;

import java.net.URL;

public class LogsTask implements TaskConfiguration {

    private final boolean active;
    private final int taskId;
    private final int sizeLimit;
    @Nullable
    private URL uploadUrl;

    /**
     * Default constructor
     */
    public LogsTask() {
        // uploadUrl is left unassigned, so getUploadUrl returns null for a default instance; the
        // remaining values are inactive and -1.
        active = false;
        taskId = -1;
        sizeLimit = -1;
    }

    public int getTaskId() {
        return taskId;
    }

    public int getSizeLimit() {
        return sizeLimit;
    }

    @Nullable
    public URL getUploadUrl() {
        return uploadUrl;
    }

    public boolean isActive() {
        return active;
    }

    public LogsTask(boolean active, int taskId, int sizeLimit, @Nullable URL uploadUrl) {
        this.active = active;
        this.taskId = taskId;
        this.sizeLimit = sizeLimit;
        this.uploadUrl = uploadUrl;
    }

    /**
     * Returns a constant, so the name does not depend on taskId.
     */
    public String getTaskName() {
        return "LOGS_TASK";
    }
}
