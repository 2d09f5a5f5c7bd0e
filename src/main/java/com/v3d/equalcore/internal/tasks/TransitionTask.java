/*
 * Reuses every configuration update setting and getter from ConfigurationUpdateTask unchanged, and
 * differs only in the task name it reports.
 */
package com.v3d.equalcore.internal.tasks;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.ClusterStatus;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.report.batch.ReportBatch;

import java.net.URL;
import java.util.List;

public class TransitionTask extends ConfigurationUpdateTask {

    public TransitionTask(boolean active, int taskId, @NonNull String configKey, @NonNull URL configUrl,
                          @NonNull List<ReportBatch> entries, long timestamp, int version, int revision,
                          boolean force, boolean persisted, boolean verbose, int retryLimit,
                          @NonNull ClusterStatus clusterStatus, int priority, @NonNull RoamingMode roamingMode) {
        // Passes every argument straight through in the same order, so the fields and their values
        // match the parent's exactly.
        super(active, taskId, configKey, configUrl, entries, timestamp, version, revision, force, persisted, verbose, retryLimit,
                clusterStatus, priority, roamingMode);
    }

    /**
     * Default constructor
     */
    public TransitionTask() {
        // Takes the parent's placeholder values, such as id -1, cluster status MASTER and roaming
        // mode OFF.
        super();
    }

    /**
     * Replaces CONFIGURATION_UPDATE_TASK with TRANSITION_TASK, so instances of the two classes
     * report different names.
     */
    @Override
    public String getTaskName() {
        return "TRANSITION_TASK";
    }
}
