/*
 * Turns a history time range into one cube insertion record by checking its runtime type. Volume
 * buckets are filled through the builder's volume-cube path and usage buckets through its
 * usage-bucket path. In both cases the bucket's subscriber id seeds the builder.
 */
package com.v3d.equalcore.internal.services.application.statistics.cube.insertion;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.provider.EventHistory;
import com.v3d.equalcore.internal.provider.impl.applications.usage.bucket.ApplicationUsageBucket;
import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.bucket.ApplicationVolumeBucket;

public class CubeInsertionMapper {

    /**
     * @param timeRange data from the cube / history bucket
     * @return data to insert in the cube
     */
    @Nullable
    public CubeInsertionModel toCubeInsertionModel(@NonNull EventHistory.TimeRange timeRange) {
        if (timeRange instanceof ApplicationVolumeBucket) {
            ApplicationVolumeBucket bucket = (ApplicationVolumeBucket) timeRange;
            return new CubeInsertionModel.Builder(bucket.getSubscriberId())
                    .fromUsageCube(bucket)
                    .build();
        } else if (timeRange instanceof ApplicationUsageBucket) {
            ApplicationUsageBucket applicationUsageBucket = (ApplicationUsageBucket) timeRange;
            return new CubeInsertionModel.Builder(applicationUsageBucket.getSubscriberId())
                    .fromUsageBucket(applicationUsageBucket)
                    .build();
        }
        // Any other range type gives null, so callers must skip the range rather than insert it.
        return null;
    }
}
