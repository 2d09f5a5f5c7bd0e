/*
 * Holds reverse geocoding task settings: an active flag, a timestamp, a task id, a cached flag and
 * a roaming mode, read back through getters. Each value is assigned only by the two constructors.
 */
package com.v3d.equalcore.internal.tasks;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.RoamingMode;

public class ReverseGeocodingTask implements TaskConfiguration {

    private final boolean active;
    private final long timestamp;
    private int taskId;
    private final boolean cached;
    @NonNull
    private final RoamingMode roamingMode;

    public ReverseGeocodingTask(boolean active, long timestamp, int taskId, boolean cached, @NonNull RoamingMode roamingMode) {
        this.active = active;
        this.timestamp = timestamp;
        this.taskId = taskId;
        this.cached = cached;
        this.roamingMode = roamingMode;
    }

    public int getTaskId() {
        return taskId;
    }

    @NonNull
    public RoamingMode getRoamingMode() {
        return roamingMode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isActive() {
    	return active;
    }
    
    public boolean isCached() {
    	return cached;
    }
    /**
     * Default constructor
     */
    public ReverseGeocodingTask() {
        // The defaults are inactive, timestamp and id -1, not cached, and roaming mode OFF.
        this.active = false;
        this.timestamp = -1;
        this.taskId = -1;
        this.cached = false;
        this.roamingMode = RoamingMode.OFF;
    }

    /**
     * Returns a constant name that is independent of taskId and timestamp.
     */
    public String getTaskName() {
        return "REVERSE_GEOCODING_TASK";
    }
}
