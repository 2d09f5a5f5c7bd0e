package com.v3d.equalcore.internal.mapping;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scheduling.criteria.ClusterScheduledTask;
import com.v3d.equalcore.internal.tasks.ConfigurationUpdateTask;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

/**
 * Transforms an ClusterScheduledTask criteria into a ConfigurationUpdateTask and vice-versa.
 * It is a straight auto-mapping.
 */
public class RouteMapper {

    /**
     * Cluster criteria to StoredTask.
     * @param criteria the Cluster criteria to convert to StoredTask
     * @return the StoredTask converted from ClusterScheduledTask
     */
    @NonNull
    public ConfigurationUpdateTask toStored(@NonNull ClusterScheduledTask criteria) {
        // Fifteen values are passed by position into ConfigurationUpdateTask, in the same order
        // HeartMapper uses for TransitionTask. The three adjacent wifi, GPS and repeatable flags
        // must keep their slots.
        return new ConfigurationUpdateTask(criteria.isEnabled(),
            criteria.getSampleCount(),
            criteria.getName(),
            criteria.getUrl(),
            criteria.getServiceList(),
            criteria.getTimestamp(),
            criteria.getMaxDuration(),
            criteria.getInterval(),
            criteria.isWifiEnabled(),
            criteria.isGpsEnabled(),
            criteria.isRepeatable(),
            criteria.getPriority(),
            criteria.getClusterStatus(),
            criteria.getRetryCount(),
            criteria.getRoamingMode());
    }

    /**
     * StoredTask to ClusterScheduledTask Criteria.
     * @param task  the StoredTask to convert into ClusterScheduledTask
     * @param superCriteria the schedule criteria
     * @return the ClusterScheduledTask criteria converted from StoredTask
     */
    @NonNull
    public ClusterScheduledTask toScheduled(@NonNull ConfigurationUpdateTask task, @NonNull ScheduleCriteria superCriteria) {
        // ClusterScheduledTask is built from the task's own fields in a different order from
        // toStored. The retry limit comes before the cluster status, the roaming mode before the
        // priority, and the schedule criteria is last.
        return new ClusterScheduledTask(task.isActive(),
            task.getTaskId(),
            task.getConfigKey(),
            task.getConfigUrl(),
            task.getEntries(),
            task.getTimestamp(),
            task.getVersion(),
            task.getRevision(),
            task.isForce(),
            task.isPersisted(),
            task.isVerbose(),
            task.getRetryLimit(),
            task.getClusterStatus(),
            task.getRoamingMode(),
            task.getPriority(),
            superCriteria);
    }

}
