package com.v3d.equalcore.internal.mapping;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scheduling.criteria.UrlCriteria;
import com.v3d.equalcore.internal.tasks.LogsTask;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

/**
 * Transforms an UrlCriteria criteria into a LogsTask and vice-versa.
 * It is a straight auto-mapping.
 */
public class ConnectionMapper {

    /**
     * Url criteria to StoredTask.
     * @param criteria the Url criteria to convert to StoredTask
     * @return the StoredTask converted from UrlCriteria
     */
    @NonNull
    public LogsTask toStored(@NonNull UrlCriteria criteria) {
        // LogsTask receives the enabled flag, count, interval and URL by position, so they must
        // stay in this order. Nothing here checks the URL for null or empty.
        return new LogsTask(criteria.isEnabled(),
            criteria.getCount(),
            criteria.getInterval(),
            criteria.getUrl());
    }

    /**
     * StoredTask to Url Criteria.
     * @param task  the StoredTask to convert into UrlCriteria
     * @param superCriteria the schedule criteria
     * @return the Url criteria converted from StoredTask
     */
    @NonNull
    public UrlCriteria toScheduled(@NonNull LogsTask task, @NonNull ScheduleCriteria superCriteria) {
        // The schedule criteria is passed first, as given. The size limit and upload URL are read
        // from the stored task in constructor order.
        return new UrlCriteria(superCriteria,
            task.isActive(),
            task.getTaskId(),
            task.getSizeLimit(),
            task.getUploadUrl());
    }
}
