/*
 * Subclass of ClusterScheduledTask that adds no state and forwards both constructors unchanged to
 * the parent. It therefore carries exactly the parent's fields and defaults. MeasureTaskMapper
 * produces and consumes this type.
 */
package com.v3d.equalcore.internal.scheduling.criteria;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.ClusterStatus;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.report.batch.ReportBatch;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

import java.net.URL;
import java.util.List;

/**
 * Measure configuration
 */
public class ClusterScheduledTaskImpl extends ClusterScheduledTask {

    /**
     * Repeats the parent's answer and always returns false.
     */
    @Override
    public boolean isGpsBased() {
        return false;
    }

    /**
     * Arguments go to the parent in the same order. The parent's renaming of index, id, timeout,
     * count and total applies here too.
     */
    public ClusterScheduledTaskImpl(boolean active, int index, @NonNull String id, @NonNull URL url, @NonNull List<ReportBatch> serviceList, long timeout, int count, int total, boolean wifiEnabled, boolean gpsEnabled, boolean repeatable, int priority, @NonNull ClusterStatus clusterStatus, @NonNull RoamingMode roamingMode, int retryCount, @NonNull ScheduleCriteria scheduleCriteria) {
        super(active, index, id, url, serviceList, timeout, count, total, wifiEnabled, gpsEnabled, repeatable, priority, clusterStatus, roamingMode, retryCount, scheduleCriteria);
    }

    public ClusterScheduledTaskImpl() {
        super();
    }
}
