package com.v3d.equalcore.internal.mapping;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scheduling.criteria.ClusterScheduledTaskImpl;
import com.v3d.equalcore.internal.tasks.TransitionTask;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

/**
 * Transforms an ClusterScheduledTaskImpl criteria into a TransitionTask and vice-versa.
 * It is a straight auto-mapping.
 */
public class HeartMapper {


    /**
     * Cluster criteria to StoredTask.
     * @param criteria the Cluster criteria to convert to StoredTask
     * @return the StoredTask converted from ClusterScheduledTaskImpl
     */
    @NonNull
    public TransitionTask toStored(@NonNull ClusterScheduledTaskImpl criteria) {
        // Fifteen values are passed by position into TransitionTask. The wifi, GPS and repeatable
        // flags are neighbours, so a swap among them would still compile. toScheduled uses the
        // same order, which makes both directions easy to compare.
        return new TransitionTask(criteria.isEnabled(),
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
     * StoredTask to ClusterScheduledTaskImpl Criteria.
     * @param task  the StoredTask to convert into ClusterScheduledTaskImpl
     * @param superCriteria the schedule criteria
     * @return the ClusterScheduledTaskImpl criteria converted from StoredTask
     */
    @NonNull
    public ClusterScheduledTaskImpl toScheduled(@NonNull TransitionTask task, @NonNull ScheduleCriteria superCriteria) {
        // The fifteen values toStored wrote, read back into the constructor's order, plus the
        // schedule criteria as the sixteenth and last argument.
        return new ClusterScheduledTaskImpl(task.isActive(),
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
