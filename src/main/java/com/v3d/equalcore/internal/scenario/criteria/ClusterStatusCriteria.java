/*
 * Carries a snapshot of status values fixed once in the constructor and read back through getters:
 * an index, id, URL, list of report batches, timestamp, counts, three flags, a cluster status, a
 * roaming mode and a level pair. Its active state comes from the enabled flag. Matching always
 * fails, so any comparison reports a mismatch, including one with another instance of this class
 * or with itself. The fields are final and nothing validates them, so the constructor is the only
 * place values are set.
 */
package com.v3d.equalcore.internal.scenario.criteria;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.ClusterStatus;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.report.batch.ReportBatch;

import java.net.URL;
import java.util.List;

public class ClusterStatusCriteria implements Criteria2 {

    /**
     * true if the status is enabled
     */
    private final boolean enabled;

    /**
     * the index
     */
    private final int index;

    /**
     * The id
     */
    @NonNull
    private final String id;

    /**
     * The url
     */
    @NonNull
    private final URL url;

    /**
     * List of entries
     */
    @NonNull
    private final List<ReportBatch> entries;

    /**
     * The time stamp
     */
    private final long timestamp;

    /**
     * The count
     */
    private final int count;

    /**
     * The total
     */
    private final int total;

    /**
     * Flag A
     */
    private final boolean flagA;

    /**
     * Flag B
     */
    private final boolean flagB;

    /**
     * Flag C
     */
    private final boolean flagC;

    /**
     * The cluster status
     */
    @NonNull
    private final ClusterStatus status;

    /**
     * The roaming mode
     */
    @NonNull
    private final RoamingMode roamingMode;

    /**
     * The min level
     */
    private final int minLevel;

    /**
     * the max level
     */
    private final int maxLevel;

    /**
     * Construct with given values
     */
    public ClusterStatusCriteria(boolean isEnabled, int index, @NonNull String id, @NonNull URL url,
            @NonNull List<ReportBatch> entries, long timestamp, int count,
            int total, boolean flagA,
            boolean flagB, boolean flagC, @NonNull ClusterStatus status, @NonNull RoamingMode roamingMode, int minLevel, int maxLevel) {
        enabled = isEnabled;
        this.index = index;
        this.id = id;
        this.url = url;
        // The caller's list is stored as the same reference, so later changes the caller makes to
        // it are seen through getEntries.
        this.entries = entries;
        this.timestamp = timestamp;
        this.count = count;
        this.total = total;
        this.flagA = flagA;
        this.flagB = flagB;
        this.flagC = flagC;
        this.status = status;
        this.roamingMode = roamingMode;
        // Nothing ties minLevel to maxLevel; a min above max is stored as given.
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
    }

    @Override
    public boolean isActive() {
        return enabled;
    }

    /**
     * Returns false for every argument, so two instances built from identical values still never
     * match.
     */
    @Override
    public boolean matches(Criteria2 you) {
        return false;
    }

    @NonNull
    public ClusterStatus getStatus() {
        return status;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    @NonNull
    public String getId() {
        return id;
    }

    public int getMinLevel() {
        return minLevel;
    }

    public int getIndex() {
        return index;
    }

    public int getTotal() {
        return total;
    }

    @NonNull
    public URL getUrl() {
        return url;
    }

    @NonNull
    public RoamingMode getRoamingMode() {
        return roamingMode;
    }

    public int getCount() {
        return count;
    }

    @NonNull
    public List<ReportBatch> getEntries() {
        return entries;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isFlagC() {
        return flagC;
    }

    public boolean isFlagB() {
        return flagB;
    }

    public boolean isFlagA() {
        return flagA;
    }

}
