/*
 * Carries the settings of a configuration update task: a key and URL for the configuration, a list
 * of report batches, version and revision numbers, a timestamp, behaviour flags, a retry limit, a
 * cluster status, a priority and a roaming mode. Every field is final and is set once by one of
 * the two constructors. The getters return the stored values as they are. TransitionTask extends
 * this class to reuse all of these settings under a different task name.
 */
package com.v3d.equalcore.internal.tasks;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.ClusterStatus;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.report.batch.ReportBatch;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ConfigurationUpdateTask implements TaskConfiguration {

    private final boolean active;
    private final int taskId;
    @NonNull
    private final String configKey;
    @NonNull
    private final URL configUrl;
    @NonNull
    private final List<ReportBatch> entries;
    private final long timestamp;
    private final int version;
    private final int revision;
    private final boolean force;
    private final boolean persisted;
    private final boolean verbose;
    private final int retryLimit;
    @NonNull
    private final ClusterStatus clusterStatus;
    private final int priority;
    @NonNull
    private final RoamingMode roamingMode;

    public ConfigurationUpdateTask(boolean active, int taskId, @NonNull String configKey, @NonNull URL configUrl,
                                   @NonNull List<ReportBatch> entries, long timestamp, int version, int revision,
                                   boolean force, boolean persisted, boolean verbose, int retryLimit,
                                   @NonNull ClusterStatus clusterStatus, int priority, @NonNull RoamingMode roamingMode) {
        this.active = active;
        this.taskId = taskId;
        this.configKey = configKey;
        this.configUrl = configUrl;
        // The entries list is kept by reference, so getEntries returns the caller's own list and
        // any later change to it is visible here.
        this.entries = entries;
        this.timestamp = timestamp;
        this.version = version;
        this.revision = revision;
        this.force = force;
        this.persisted = persisted;
        this.verbose = verbose;
        this.retryLimit = retryLimit;
        this.clusterStatus = clusterStatus;
        this.priority = priority;
        this.roamingMode = roamingMode;
    }

    @NonNull
    public ClusterStatus getClusterStatus() {
        return clusterStatus;
    }

    public int getPriority() {
        return priority;
    }

    @NonNull
    public String getConfigKey() {
        return configKey;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public int getTaskId() {
        return taskId;
    }

    public int getRevision() {
        return revision;
    }

    @NonNull
    public URL getConfigUrl() {
        return configUrl;
    }

    @NonNull
    public RoamingMode getRoamingMode() {
        return roamingMode;
    }

    public int getVersion() {
        return version;
    }

    @NonNull
    public List<ReportBatch> getEntries() {
        return entries;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isPersisted() {
        return persisted;
    }

    public boolean isForce() {
        return force;
    }

    /**
     * Default constructor
     */
    public ConfigurationUpdateTask() {
        // Placeholder values: numbers become -1, flags false, the key an empty string, the entry
        // list a new empty list, the cluster status MASTER and the roaming mode OFF.
        this.active = false;
        this.taskId = -1;
        this.configKey = "";
        this.configUrl = null;
        this.entries = new ArrayList<>();
        this.timestamp = -1;
        this.version = -1;
        this.revision = -1;
        this.force = false;
        this.persisted = false;
        this.verbose = false;
        this.retryLimit = -1;
        this.clusterStatus = ClusterStatus.MASTER;
        this.priority = -1;
        this.roamingMode = RoamingMode.OFF;
    }

    /**
     * Returns a fixed name that does not include the task id; TransitionTask overrides it with its
     * own constant.
     */
    public String getTaskName() {
        return "CONFIGURATION_UPDATE_TASK";
    }
}
