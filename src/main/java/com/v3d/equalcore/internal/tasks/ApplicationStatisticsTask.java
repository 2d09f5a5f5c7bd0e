/*
 * Holds an immutable set of settings for an application statistics task: a list of names plus
 * batching, retry, timing, network and limit values. All of them are fixed at construction and
 * read back through getters. The full constructor stores every argument as given, while the
 * no-argument constructor fills in placeholder values. The task name is built from the task id, so
 * two instances with different ids report different names.
 */
package com.v3d.equalcore.internal.tasks;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class ApplicationStatisticsTask implements TaskConfiguration {

    private final boolean active;
    private final int taskId;
    @NonNull
    private final ArrayList<String> names;
    private final int batchSize;
    private final int retryCount;
    private final int interval;
    private final int period;
    private final int timeout;
    private final boolean enabled;
    private final boolean wifiOnly;
    private final boolean sendAll;
    private final int limit;

    public ApplicationStatisticsTask(boolean active, int taskId, @NonNull ArrayList<String> names, int batchSize, int retryCount, int interval, int period, int timeout, boolean enabled,
                                     boolean wifiOnly, boolean sendAll, int limit) {
        this.active = active;
        this.taskId = taskId;
        // The caller's list is stored by reference, not copied, so later changes to that list show
        // through getNames.
        this.names = names;
        this.batchSize = batchSize;
        this.retryCount = retryCount;
        this.interval = interval;
        this.period = period;
        this.timeout = timeout;
        this.enabled = enabled;
        this.wifiOnly = wifiOnly;
        this.sendAll = sendAll;
        this.limit = limit;
    }

    public int getTaskId() {
        return taskId;
    }

    public int getLimit() {
        return limit;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public int getRetryCount() {
        return retryCount;
    }

    @NonNull
    public ArrayList<String> getNames() {
        return names;
    }

    /**
     * The id is appended directly with no separator: taskId 7 returns
     * APPLICATION_STATISTICS_TASK7, and the default id of 0 gives APPLICATION_STATISTICS_TASK0.
     */
    public String getTaskName() {
        return String.valueOf("APPLICATION_STATISTICS_TASK" + taskId);
    }

    public int getTimeout() {
        return timeout;
    }

    public int getPeriod() {
        return period;
    }

    public int getInterval() {
        return interval;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isSendAll() {
        return sendAll;
    }

    public boolean isWifiOnly() {
        return wifiOnly;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Default constructor
     */
    public ApplicationStatisticsTask() {
        // Numeric settings default to -1 and every flag to false, while the list starts empty
        // rather than null, so getNames returns an empty list for a default instance.
        active = false;
        taskId = 0;
        names = new ArrayList<>();
        batchSize = -1;
        retryCount = -1;
        interval = -1;
        period = -1;
        timeout = -1;
        enabled = false;
        wifiOnly = false;
        sendAll = false;
        limit = -1;
    }
}
