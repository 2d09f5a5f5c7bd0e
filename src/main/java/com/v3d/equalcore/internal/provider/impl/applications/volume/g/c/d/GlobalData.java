/*
 * Immutable device-wide traffic total for one time window, split by background, connection-type
 * and roaming flags. It holds byte counts in each direction and optional subscriber and
 * subscription ids. It mirrors ApplicationVolume without a uid, and Snapshot deduplicates these
 * records by getKey, summing the bytes of entries that share a key.
 */
package com.v3d.equalcore.internal.provider.impl.applications.volume.g.c.d;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GlobalData {

    @Nullable
    private final String subscriberId;

    @Nullable
    private final Integer subscriptionId;

    private final long beginTimestamp;
    private final long endTimestamp;
    private final int backgroundMode;
    private final int roaming;
    private final long downloadedBytes;
    private final long uploadedBytes;
    private final int connectionType;

    /**
     * As in ApplicationVolume, connectionType comes before roaming in the parameter list.
     */
    public GlobalData(@Nullable String subscriberId, @Nullable Integer subscriptionId, long beginTimestamp, long endTimestamp, int backgroundMode, int connectionType, int roaming, long downloadedBytes, long uploadedBytes) {
        this.subscriberId = subscriberId;
        this.subscriptionId = subscriptionId;
        this.beginTimestamp = beginTimestamp;
        this.endTimestamp = endTimestamp;
        this.backgroundMode = backgroundMode;
        this.roaming = roaming;
        this.downloadedBytes = downloadedBytes;
        this.uploadedBytes = uploadedBytes;
        this.connectionType = connectionType;
    }

    public int getBackgroundMode() {
        return backgroundMode;
    }

    public long getBeginTimestamp() {
        return beginTimestamp;
    }

    public int getConnectionType() {
        return connectionType;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    /**
     * Key combines the window start with the three flags; for example, begin 1000, background 0,
     * connection 1 and roaming 0 give "1000-0-1-0". Entries for different windows stay apart,
     * while entries with the same start and flags but a different end or subscriber are merged.
     */
    public String getKey() {
        return beginTimestamp + "-" + backgroundMode + "-" + connectionType + "-" + roaming;
    }

    public int getRoaming() {
        return roaming;
    }

    @Nullable
    public String getSubscriberId() {
        return subscriberId;
    }

    @Nullable
    public Integer getSubscriptionId() {
        return subscriptionId;
    }

    public long getUploadedBytes() {
        return uploadedBytes;
    }

    /**
     * Debug text; the subscription id is left out.
     */
    @Override
    @NonNull
    public String toString() {
        return "GlobalData{" +
                "mSubscriberId='" + subscriberId + '\'' +
                ", mBeginDataInMillis=" + beginTimestamp +
                ", mEndDataInMillis=" + endTimestamp +
                ", mBackgroundMode=" + backgroundMode +
                ", mConnectionType=" + connectionType +
                ", mRoaming=" + roaming +
                ", mDownloadedBytes=" + downloadedBytes +
                ", mUploadedBytes=" + uploadedBytes +
                '}';
    }
}
