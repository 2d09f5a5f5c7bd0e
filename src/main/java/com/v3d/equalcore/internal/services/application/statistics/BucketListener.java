package com.v3d.equalcore.internal.services.application.statistics;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.provider.EventHistory.TimeRange;

import java.util.ArrayList;

/**
 * A callback is received on each new bucket retrieved
 */
public interface BucketListener {
    /**
     * Gets all buckets of one consolidation window in a single call. The list may be empty.
     */
    void onBucketsReceived(@NonNull ArrayList<TimeRange> buckets);
}
