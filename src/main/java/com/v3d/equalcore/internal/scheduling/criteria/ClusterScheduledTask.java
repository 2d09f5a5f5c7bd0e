/*
 * Holds the scheduling settings for one cluster measurement as an immutable Criteria2 value: a
 * ScheduleCriteria, a cluster status, a roaming mode, a target URL, a list of report batches, and
 * a set of counters and flags. MeasureTaskConverter builds it from a ClusterStatusCriteria and
 * converts it back. ClusterScheduledTaskImpl extends it. Every field is final and is set once by
 * the full constructor. The no-argument constructor fills the fields with placeholder defaults
 * instead.
 */
package com.v3d.equalcore.internal.scheduling.criteria;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.ClusterStatus;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.report.batch.ReportBatch;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Model class for measure criteria
 */
public class ClusterScheduledTask implements Criteria2 {

    /** Scheduling criteria*/
    @NonNull
    private final ScheduleCriteria scheduleCriteria;
    @NonNull
    private final ClusterStatus clusterStatus;
    @NonNull
    private final RoamingMode roamingMode;
    private final boolean enabled;
    private final int sampleCount;
    private final int priority;
    @NonNull
    private final String name;
    @NonNull
    private final URL url;
    @NonNull
    private final List<ReportBatch> serviceList;
    private final long timestamp;
    private final int maxDuration;
    private final int interval;
    private final boolean wifiEnabled;
    private final boolean gpsEnabled;
    private final boolean repeatable;
    private final int retryCount;

    /**
     * Always reports false. The gpsEnabled value passed to the constructor does not change this
     * answer.
     */
    @Override
    public boolean isGpsBased() {
        return false;
    }

    /**
     * Stores each argument in a field without checks. Several arguments land under a different
     * name: index becomes sampleCount, id becomes name, timeout becomes timestamp, count becomes
     * maxDuration and total becomes interval. Callers pass arguments by position, including the
     * mappers. Reordering parameters of the same type would therefore swap values silently.
     */
    public ClusterScheduledTask(boolean active, int index, @NonNull String id, @NonNull URL url, @NonNull List<ReportBatch> serviceList, long timeout, int count, int total, boolean wifiEnabled, boolean gpsEnabled, boolean repeatable, int priority, @NonNull ClusterStatus clusterStatus, @NonNull RoamingMode roamingMode, int retryCount, @NonNull ScheduleCriteria scheduleCriteria)
    {

        this.enabled = active;
        this.sampleCount = index;
        this.name = id;
        this.url = url;
        // The list reference is kept as given. Later changes the caller makes to that list show
        // through getServiceList.
        this.serviceList = serviceList;
        this.timestamp = timeout;
        this.maxDuration = count;
        this.interval = total;
        this.wifiEnabled = wifiEnabled;
        this.gpsEnabled = gpsEnabled;
        this.repeatable = repeatable;
        this.priority = priority;
        this.clusterStatus = clusterStatus;
        this.roamingMode = roamingMode;
        this.retryCount = retryCount;
        this.scheduleCriteria = scheduleCriteria;
    }

    // -------------------------------------------------------------
    // Getters
    // -------------------------------------------------------------

    @Override
    public ScheduleCriteria getScheduleCriteria() {
        return this.scheduleCriteria;
    }

    /**
     * @return cluster status
     */
    @NonNull
    public ClusterStatus getClusterStatus() {
        return this.clusterStatus;
    }

    /**
     * @return the number of retries
     */
    public int getRetryCount() {
        return this.retryCount;
    }

    /**
     * @return the name
     */
    @NonNull
    public String getName() {
        return this.name;
    }

    /**
     * @return priority
     */
    public int getPriority() {
        return this.priority;
    }

    /**
     * @return sample count
     */
    public int getSampleCount() {
        return this.sampleCount;
    }

    /**
     * @return the interval
     */
    public int getInterval() {
        return this.interval;
    }

    /**
     * @return the url
     */
    @NonNull
    public URL getUrl() {
        return this.url;
    }

    /**
     * @return the roaming mode
     */
    @NonNull
    public RoamingMode getRoamingMode() {
        return this.roamingMode;
    }

    /**
     * @return max duration
     */
    public int getMaxDuration() {
        return this.maxDuration;
    }

    /**
     * @return services
     */
    @NonNull
    public List<ReportBatch> getServiceList() {
        return this.serviceList;
    }

    /**
     * @return timestamp
     */
    public long getTimestamp() {
        return this.timestamp;
    }

    /**
     * @return flag
     */
    public boolean isRepeatable() {
        return this.repeatable;
    }

    /**
     * @return flag
     */
    public boolean isEnabled() {
        return this.enabled;
    }


    /**
     * @return GPS flag
     */
    public boolean isGpsEnabled() {
        return this.gpsEnabled;
    }

    /**
     * @return flag
     */
    public boolean isWifiEnabled() {
        return this.wifiEnabled;
    }

    /**
     * Placeholder returned by the mappers when the source index is not above zero. It is disabled
     * and has -1 in each of the six numeric fields. It also has an empty name, an empty service
     * list, MASTER status, roaming OFF and a fresh ScheduleCriteria.
     */
    public ClusterScheduledTask() {
        this(false, -1, "", null, new ArrayList<>(), -1, -1, -1, false, false, false, -1, ClusterStatus.MASTER, RoamingMode.OFF, -1, new ScheduleCriteria());
    }
}
