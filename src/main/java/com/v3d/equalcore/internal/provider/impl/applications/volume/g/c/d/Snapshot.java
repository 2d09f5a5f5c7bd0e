/*
 * Result of parsing one time window for one subscription: device-wide totals, per-application
 * volumes and the list of application descriptions. The list-based constructor folds its input
 * into maps keyed by each record's getKey, summing the bytes of records that collide. The
 * map-based constructor stores the given maps as they are, with no merging.
 * removeDuplicateApplications later rewrites the application list in place so that each uid
 * appears once.
 */
package com.v3d.equalcore.internal.provider.impl.applications.volume.g.c.d;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.provider.impl.applications.volume.source.application.loader.model.ApplicationInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Snapshot {

    private final int parsingMethod;

    @Nullable
    private final String subscriberId;

    private final int subscriptionId;

    private final long beginTimestamp;
    private final long endTimestamp;

    @NonNull
    private final HashMap<String, GlobalData> globalData;

    @NonNull
    private final HashMap<String, ApplicationVolume> applicationVolumes;

    @NonNull
    private final ArrayList<ApplicationInfo> applicationsInfo;

    public Snapshot(int parsingMethod, @Nullable String subscriberId, int subscriptionId, long beginTimestamp, long endTimestamp, @NonNull ArrayList<GlobalData> globalData,
        @NonNull ArrayList<ApplicationVolume> applicationVolumes, @NonNull ArrayList<ApplicationInfo> applicationsInfo) {
        this.parsingMethod = parsingMethod;
        this.subscriberId = subscriberId;
        this.subscriptionId = subscriptionId;
        this.beginTimestamp = beginTimestamp;
        this.endTimestamp = endTimestamp;

        //Avoid duplicated global data in list
        this.globalData = new HashMap<>();
        // Each incoming record either claims its key or is merged with the record already stored
        // there. The result replaces the stored one, so the map ends with one entry per key
        // holding the sum of all colliding records.
        for (GlobalData globalDataToAdd : globalData) {
            String key = globalDataToAdd.getKey();
            GlobalData existentGlobalData = this.globalData.get(key);
            if (existentGlobalData == null) {
                this.globalData.put(key, globalDataToAdd);
            } else {
                GlobalData mergedGlobalData = mergeGlobalData(globalDataToAdd, existentGlobalData);
                this.globalData.put(key, mergedGlobalData);
            }
        }

        //Avoid duplicated application volume data in list
        this.applicationVolumes = new HashMap<>();
        // Same folding as for global data, keyed by uid and flags. For example, two records for
        // key "10123-0-1-0" with 100 and 50 downloaded bytes end as one record of 150.
        for(ApplicationVolume applicationVolume : applicationVolumes) {
            String key = applicationVolume.getKey();
            ApplicationVolume existentVolume = this.applicationVolumes.get(key);
            if (existentVolume == null) {
                this.applicationVolumes.put(key, applicationVolume);
            } else {
                ApplicationVolume mergedApplication = mergeApplicationVolumes(applicationVolume, existentVolume);
                this.applicationVolumes.put(key, mergedApplication);
            }
        }

        // The list is kept by reference, so removeDuplicateApplications also changes the caller's
        // list.
        this.applicationsInfo = applicationsInfo;
    }

    /**
     * Builds a new record that takes subscriber, subscription, timestamps, uid and flags from the
     * incoming record and only sums the two byte counts. When colliding records have different
     * windows, the last one in the input list supplies the timestamps.
     */
    @NonNull
    private ApplicationVolume mergeApplicationVolumes(@NonNull ApplicationVolume applicationVolume, @NonNull ApplicationVolume existentVolume) {
        return new ApplicationVolume(applicationVolume.getSubscriberId(), applicationVolume.getSubscriptionId(), applicationVolume.getBeginTimestamp(), applicationVolume.getEndTimestamp(),
                applicationVolume.getUid(), applicationVolume.getBackgroundMode(), applicationVolume.getConnectionType(), applicationVolume.getRoaming(),
                applicationVolume.getDownloadedBytes() + existentVolume.getDownloadedBytes(), applicationVolume.getUploadedBytes() + existentVolume.getUploadedBytes());
    }

    /**
     * Returns the internal map itself, not a copy.
     */
    @NonNull
    public HashMap<String, ApplicationVolume> getApplicationVolumes() {
        return applicationVolumes;
    }

    @NonNull
    public ArrayList<ApplicationInfo> getApplicationsInfo() {
        return applicationsInfo;
    }

    public long getBeginTimestamp() {
        return beginTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    @NonNull
    public HashMap<String, GlobalData> getGlobalData() {
        return globalData;
    }

    public int getParsingMethod() {
        return parsingMethod;
    }

    @Nullable
    public String getSubscriberId() {
        return subscriberId;
    }

    public int getSubscriptionId() {
        return subscriptionId;
    }

    /**
     * Header-only text without the maps and application list, for short log lines.
     */
    @NonNull
    public String toShortString() {
        return "Snapshot{" +
                "mParsingMethodUsed=" + parsingMethod +
                ", mSubscriptionId='" + subscriptionId + '\'' +
                ", mSubscriberId='" + subscriberId + '\'' +
                ", mBeginTimestampInMillis=" + beginTimestamp +
                ", mEndTimestampInMillis=" + endTimestamp +
                '}';
    }

    @Override
    @NonNull
    public String toString() {
        return "Snapshot{" +
                "mParsingMethodUsed=" + parsingMethod +
                ", mSubscriberId='" + subscriberId + '\'' +
                ", mBeginTimestampInMillis=" + beginTimestamp +
                ", mEndTimestampInMillis=" + endTimestamp +
                ", mGlobal=" + globalData +
                ", mApplications=" + applicationVolumes +
                ", mApplicationsInfo=" + applicationsInfo +
                '}';
    }

    /**
     * Same rule as mergeApplicationVolumes: metadata comes from the incoming record, and its bytes
     * are summed with the stored one's.
     */
    @NonNull
    private GlobalData mergeGlobalData(@NonNull GlobalData globalData, @NonNull GlobalData mergedData) {
        return new GlobalData(globalData.getSubscriberId(), globalData.getSubscriptionId(), globalData.getBeginTimestamp(), globalData.getEndTimestamp(),
                globalData.getBackgroundMode(), globalData.getConnectionType(), globalData.getRoaming(), globalData.getDownloadedBytes() + mergedData.getDownloadedBytes(),
                globalData.getUploadedBytes() + mergedData.getUploadedBytes());
    }

    /**
     * Walks the list from the end and keeps the first entry seen for each uid, so the last
     * occurrence of each uid wins. The survivors come out in reverse order of those occurrences;
     * for example, [A(uid 1), B(uid 2), C(uid 1)] becomes [C, B]. The same list object is cleared
     * and refilled, so anything holding it sees the change.
     */
    public void removeDuplicateApplications() {
        Map<Integer, ApplicationInfo> applicationsWithNoDuplicates = new LinkedHashMap<>();
        ArrayList<ApplicationInfo> applications = new ArrayList<>(applicationsInfo);
        for (int i = applications.size() - 1; i >= 0 ; i--) {
            ApplicationInfo application = applications.get(i);
            if (!applicationsWithNoDuplicates.containsKey(application.getUid())) {
                applicationsWithNoDuplicates.put(application.getUid(), application);
            }
        }
        applicationsInfo.clear();
        applicationsInfo.addAll(applicationsWithNoDuplicates.values());
    }

    /**
     * Stores the given maps and list directly, without the key-based merging done by the other
     * constructor, so any duplicates or key choices in them are kept as supplied.
     */
    public Snapshot(int parsingMethod, @Nullable String subscriberId, int subscriptionId, long beginTimestamp, long endTimestamp, @NonNull HashMap<String, GlobalData> globalData,
        @NonNull HashMap<String, ApplicationVolume> applicationVolumes, @NonNull ArrayList<ApplicationInfo> applicationsInfo) {
        this.parsingMethod = parsingMethod;
        this.subscriberId = subscriberId;
        this.subscriptionId = subscriptionId;
        this.beginTimestamp = beginTimestamp;
        this.endTimestamp = endTimestamp;
        this.globalData = globalData;
        this.applicationVolumes = applicationVolumes;
        this.applicationsInfo = applicationsInfo;
    }
}
