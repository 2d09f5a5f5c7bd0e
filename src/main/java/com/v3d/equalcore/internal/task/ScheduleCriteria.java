/*
 * Holds a task's trigger id, earliest start time, deadline, device conditions and timing flags,
 * persisted as one row. Boolean conditions read as true for any nonzero stored int, and the
 * setters write 1 or 0; the int constructor takes the raw values. The copy constructor carries the
 * id over. The other constructors leave the id at 0 until ORMLite assigns one on insert or setId
 * sets it.
 */
package com.v3d.equalcore.internal.task;

import android.app.job.JobInfo;

import androidx.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * When and under which conditions a task of the task manager runs. Stored by ORMLite beside its
 * {@link Task}; the booleans are kept as 0 or 1.
 */
@DatabaseTable(tableName = "schedule_criteria")
public class ScheduleCriteria {

    /**
     * Referenced by the task's "schedule_criteria" column.
     */
    @DatabaseField(generatedId = true, columnName = "schedule_criteria_id")
    private int id;

    @DatabaseField(columnName = "trigger_id")
    private int triggerId;

    /**
     * Epoch milliseconds, in the same clock as System.currentTimeMillis, which the default
     * constructor and setMinimumLatency use.
     */
    @DatabaseField(columnName = "start_timestamp")
    private long startTimestamp;

    @DatabaseField(columnName = "override_deadline")
    private long overrideDeadline;

    @DatabaseField(columnName = "charging_required")
    private int chargingRequired;

    @DatabaseField(columnName = "device_idle_required")
    private int deviceIdleRequired;

    /**
     * One of JobInfo's NETWORK_TYPE values.
     */
    @DatabaseField(columnName = "network_type")
    private int requiredNetworkType;

    @DatabaseField(columnName = "exact_time_required")
    private int exactTimeRequired;

    @DatabaseField(columnName = "doze_authorized")
    private int dozeAuthorized;

    public ScheduleCriteria() {
        // Defaults: trigger 0, start now, deadline 0, no charging or idle condition, no network,
        // not exact, and doze not authorized.
        this(0, System.currentTimeMillis(), 0L, 0, 0, JobInfo.NETWORK_TYPE_NONE, 0, 0);
    }

    public ScheduleCriteria(int triggerId, long startTimestamp, long overrideDeadline, int chargingRequired,
                            int deviceIdleRequired, int requiredNetworkType, int exactTimeRequired, int dozeAuthorized) {
        this.triggerId = triggerId;
        this.startTimestamp = startTimestamp;
        this.overrideDeadline = overrideDeadline;
        this.chargingRequired = chargingRequired;
        this.deviceIdleRequired = deviceIdleRequired;
        this.requiredNetworkType = requiredNetworkType;
        this.exactTimeRequired = exactTimeRequired;
        this.dozeAuthorized = dozeAuthorized;
    }

    /**
     * A copy that keeps the stored id, so that updates and deletes through it reach the stored row.
     */
    public ScheduleCriteria(@NonNull ScheduleCriteria other) {
        this(other.triggerId, other.startTimestamp, other.overrideDeadline, other.chargingRequired,
                other.deviceIdleRequired, other.requiredNetworkType, other.exactTimeRequired, other.dozeAuthorized);
        this.id = other.id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTriggerId() {
        return triggerId;
    }

    public void setTriggerId(int triggerId) {
        this.triggerId = triggerId;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    /**
     * The task may start once this delay has passed from now.
     */
    public void setMinimumLatency(long latency) {
        // Example: called at 1000 ms with a latency of 500, the start becomes 1500. The result
        // depends only on the call time, not on any earlier start.
        this.startTimestamp = System.currentTimeMillis() + latency;
    }

    public long getOverrideDeadline() {
        return overrideDeadline;
    }

    public boolean isChargingRequired() {
        // Any nonzero value counts as true, so a stored 2 also reads as required.
        return chargingRequired != 0;
    }

    public boolean isDeviceIdleRequired() {
        return deviceIdleRequired != 0;
    }

    public int getRequiredNetworkType() {
        return requiredNetworkType;
    }

    public void setRequiredNetworkType(int requiredNetworkType) {
        this.requiredNetworkType = requiredNetworkType;
    }

    public boolean isNetworkRequired() {
        // Any network type other than none counts as needing a network.
        return requiredNetworkType != JobInfo.NETWORK_TYPE_NONE;
    }

    public boolean isExactTimeRequired() {
        return exactTimeRequired != 0;
    }

    public void setIsExactTimeRequired(boolean exactTimeRequired) {
        // Stored as 1 or 0, the same form the int constructor takes.
        this.exactTimeRequired = exactTimeRequired ? 1 : 0;
    }

    public boolean isDozeAuthorized() {
        return dozeAuthorized != 0;
    }

    public void setDozeAuthorized(boolean dozeAuthorized) {
        this.dozeAuthorized = dozeAuthorized ? 1 : 0;
    }

    @NonNull
    @Override
    public String toString() {
        // Leaves out the deadline and the charging and idle conditions.
        return "ScheduleCriteria{id=" + id + ", triggerId=" + triggerId + ", startTimestamp=" + startTimestamp
                + ", networkType=" + requiredNetworkType + ", exact=" + exactTimeRequired + ", doze=" + dozeAuthorized + '}';
    }
}
