/*
 * Converts between ClusterStatusCriteria and ClusterScheduledTask. Going forward, a positive index
 * becomes both the delay in seconds and the task's sample count; otherwise the placeholder task is
 * returned. Going back, the values are read from the task's getters and the ScheduleCriteria is
 * left out.
 */
package com.v3d.equalcore.internal.scheduling.mapper;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scenario.criteria.ClusterStatusCriteria;
import com.v3d.equalcore.internal.scheduling.criteria.ClusterScheduledTask;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

/**
 * Class mapping ClusterStatusCriteria and ClusterScheduledTask
 */
public class MeasureTaskConverter {

    /**
     * Mapping the ClusterStatusCriteria to ClusterScheduledTask
     *
     * @return ClusterScheduledTask
     */
    @NonNull
    public ClusterScheduledTask toMeasureTask(@NonNull ClusterStatusCriteria criteria) {

       if(criteria.getIndex() > 0) {
           // Building criterion
           ScheduleCriteria cri = new ScheduleCriteria();
           // Example: index 60 gives a minimum latency of 60000 ms.
           cri.setMinimumLatency(criteria.getIndex() * 1000);
           cri.setIsExactTimeRequired(false);
           cri.setRequiredNetworkType(1);

           // Mapping is by position. getMinLevel fills priority and getMaxLevel fills retryCount.
           // Flags A, B and C fill wifiEnabled, gpsEnabled and repeatable, in that order.
           return new ClusterScheduledTask(criteria.isActive(), criteria.getIndex(), criteria.getId(), criteria.getUrl(), criteria.getEntries(), criteria.getTimestamp(), criteria.getCount(), criteria.getTotal(), criteria.isFlagA(), criteria.isFlagB(), criteria.isFlagC(), criteria.getMinLevel(), criteria.getStatus(), criteria.getRoamingMode(), criteria.getMaxLevel(), cri);
       }

        return new ClusterScheduledTask();
    }

    /**
     * Mapping the ClusterScheduledTask to ClusterStatusCriteria model
     *
     * @return ClusterStatusCriteria
     */
    @NonNull
    public ClusterStatusCriteria toMeasureModel(@NonNull ClusterScheduledTask criteria) {
        // Here priority and retry count follow the roaming mode, unlike the forward call, where
        // priority comes before the status. Keep each argument list in step with its own
        // constructor when either changes.
        return new ClusterStatusCriteria(criteria.isEnabled(), criteria.getSampleCount(), criteria.getName(), criteria.getUrl(), criteria.getServiceList(), criteria.getTimestamp(), criteria.getMaxDuration(), criteria.getInterval(), criteria.isWifiEnabled(), criteria.isGpsEnabled(), criteria.isRepeatable(), criteria.getClusterStatus(),  criteria.getRoamingMode(), criteria.getPriority(), criteria.getRetryCount());
    }
}
