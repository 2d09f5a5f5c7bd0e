/*
 * Holds the difference between two snapshots: subscriber identity, a time window, the parsing
 * method, and the global and per-application volumes indexed by their keys. The constructor turns
 * the given lists into maps, and the getters hand back those same maps and list rather than
 * copies, so callers share the stored state. SnapshotComparator.compare builds it, passing empty
 * volume lists when the two snapshots were parsed differently.
 */
package com.v3d.equalcore.internal.provider.impl.applications.volume.snapshot.delta;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.provider.impl.applications.volume.g.c.d.ApplicationVolume;
import com.v3d.equalcore.internal.provider.impl.applications.volume.g.c.d.GlobalData;
import com.v3d.equalcore.internal.provider.impl.applications.volume.source.application.loader.model.ApplicationInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Difference of volume statistics between two snapshots.
 */
public class SnapshotDelta {

    @Nullable
    private final String subscriberId;

    @Nullable
    private final Integer subscriptionId;

    /**
     * Taken from the current snapshot; compare also uses it to decide whether the volume maps can
     * hold any data.
     */
    private final int parsingMethod;

    /**
     * In SnapshotComparator.compare this is the previous snapshot's end timestamp, and
     * endTimestamp is the current one's, so the window runs from the previous end to the current
     * end.
     */
    private final long beginTimestamp;
    private final long endTimestamp;

    @NonNull
    private final HashMap<String, GlobalData> global;


    @NonNull
    private final HashMap<String, ApplicationVolume> applications;

    @NonNull
    private final ArrayList<ApplicationInfo> applicationsInfo;

    public SnapshotDelta(@Nullable String subscriberId,
                         @Nullable Integer subscriptionId,
                         long beginTimestamp,
                         long endTimestamp,
                         int parsingMethod,
                         @NonNull ArrayList<GlobalData> global,
                         @NonNull ArrayList<ApplicationVolume> statistics,
                         @NonNull ArrayList<ApplicationInfo> applicationsInfo) {

        this.subscriberId = subscriberId;
        this.subscriptionId = subscriptionId;
        this.beginTimestamp = beginTimestamp;
        this.endTimestamp = endTimestamp;
        this.parsingMethod = parsingMethod;

        // Store global data in a HashMap by key
        this.global = new HashMap<>();
        // A later entry with the same key overwrites an earlier one, and a null element throws
        // NullPointerException on getKey.
        for (GlobalData global1 : global) {
            this.global.put(global1.getKey(), global1);
        }

        // Store application volumes in a HashMap by key
        this.applications = new HashMap<>();
        for (ApplicationVolume application : statistics) {
            this.applications.put(application.getKey(), application);
        }
        // Stored without copying, so later changes the caller makes to this list show through
        // getApplicationsInfo.
        this.applicationsInfo = applicationsInfo;
    }

    /**
     * @return the Hashmap of Application
     */
    @NonNull
    public HashMap<String, ApplicationVolume> getApplications() {
        // Returns the internal map itself, so any change made by a caller alters this delta.
        return applications;
    }

    /**
     * @return the list of installed applications on the device
     */
    @NonNull
    public ArrayList<ApplicationInfo> getApplicationsInfo() {
        return applicationsInfo;
    }

    /**
     * @return the snapshot begin timestamp in millis
     */
    public long getBeginTimestamp() {
        return beginTimestamp;
    }

    /**
     * @return the snapshot end timestamp in millis
     */
    public long getEndTimestamp() {
        return endTimestamp;
    }

    /**
     * @return the HashMap of Global statistics volume
     */
    @NonNull
    public HashMap<String, GlobalData> getGlobal() {
        return global;
    }

    public int getParsingMethod() {
        return parsingMethod;
    }

    @Nullable
    public String getSubscriberId() {
        return subscriberId;
    }

    @Nullable
    public Integer getSubscriptionId() {
        return subscriptionId;
    }
    @NonNull
    @Override
    public String toString() {
        // Includes every entry of both maps and the application list, so the text grows with their
        // size.
        return "SnapshotDelta{" +
                "mSubscriberId='" + subscriberId + '\'' +
                ", mSubscriptionId=" + subscriptionId +
                ", mParsingMethod=" + parsingMethod +
                ", mBeginTimestampInMillis=" + beginTimestamp +
                ", mEndTimestampInMillis=" + endTimestamp +
                ", mGlobal=" + global +
                ", mApplications=" + applications +
                ", mApplicationsInfo=" + applicationsInfo +
                '}';
    }
}
