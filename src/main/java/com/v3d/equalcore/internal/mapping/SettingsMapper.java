package com.v3d.equalcore.internal.mapping;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scheduling.criteria.ExtendedCriteria;
import com.v3d.equalcore.internal.tasks.ApplicationStatisticsTask;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

/**
 * Transforms an ExtendedCriteria criteria into a ApplicationStatisticsTask and vice-versa.
 * It is a straight auto-mapping.
 */
public class SettingsMapper {

    /**
     * Extended criteria to StoredTask.
     * @param criteria the Extended criteria to convert to StoredTask
     * @return the StoredTask converted from ExtendedCriteria
     */
    @NonNull
    public ApplicationStatisticsTask toStored(@NonNull ExtendedCriteria criteria) {
        // Arguments are positional, so their order must follow the ApplicationStatisticsTask
        // constructor exactly. Swapping two values of the same type still compiles but stores them
        // in the wrong fields. Getter results are passed on without null checks.
        return new ApplicationStatisticsTask(
            criteria.isEnabled(), criteria.getCount(),
            criteria.getNames(),
            criteria.getGpsCycles(), criteria.getGpsPingCount(), criteria.getMinDistance(), criteria.getSendTiming(), criteria.getWifiPingCount(),
            criteria.isNetworkLocation(), criteria.isGpsLocation(), criteria.isFusedLocation(), criteria.getLimit()
        );
    }

    /**
     * StoredTask to extended Criteria.
     * @param task  the StoredTask to convert into ExtendedCriteria
     * @param superCriteria the schedule criteria
     * @return the extended Criteria converted from StoredTask
     */
    @NonNull
    public ExtendedCriteria toScheduled(@NonNull ApplicationStatisticsTask task, @NonNull ScheduleCriteria superCriteria) {

        // The schedule criteria goes first and is handed through as given. The other values come
        // only from the stored task, in the order the ExtendedCriteria constructor expects.
        return new ExtendedCriteria(
            superCriteria, task.isActive(), task.getTaskId(),
            task.getBatchSize(), task.getRetryCount(),
            task.getInterval(), task.getPeriod(), task.getTimeout(),
            task.isEnabled(), task.isWifiOnly(), task.isSendAll(), task.getNames(), task.getLimit());
    }
}
