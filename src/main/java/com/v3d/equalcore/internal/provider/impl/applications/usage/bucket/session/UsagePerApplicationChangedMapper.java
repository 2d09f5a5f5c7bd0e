package com.v3d.equalcore.internal.provider.impl.applications.usage.bucket.session;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.provider.events.EQUsagePerApplicationChanged;
import com.v3d.equalcore.internal.provider.impl.applications.usage.bucket.ApplicationUsageBucket;

public class UsagePerApplicationChangedMapper {

    /**
     * Copies the bucket field by field, with the fourth argument fixed at 2 for every bucket. The
     * duration array is passed along as the same instance.
     */
    @NonNull
    public EQUsagePerApplicationChanged toChangedEvent(@NonNull ApplicationUsageBucket bucket){
        return new EQUsagePerApplicationChanged(
                bucket.getPackageName(),
                bucket.getAppName(),
                bucket.getAppVersion(),
                2,
                bucket.getRoamingCoverage(),
                bucket.getGeneration(),
                bucket.getStartTime(),
                bucket.getEndTime(),
                bucket.getLaunches(),
                bucket.getUseDuration(),
                bucket.getDurationBuckets(),
                bucket.getSubscriberId());
    }
}
