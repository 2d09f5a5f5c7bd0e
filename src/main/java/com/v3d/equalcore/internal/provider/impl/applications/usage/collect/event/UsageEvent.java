package com.v3d.equalcore.internal.provider.impl.applications.usage.collect.event;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.provider.impl.applications.volume.source.application.loader.model.ApplicationInfo;
import com.v3d.equalcore.internal.utils.TimeUtils;

import java.util.Locale;

/**
 * All fields are final. Built by UsageEventFactory, either from a stored row or from a platform
 * usage event.
 */
public class UsageEvent {

    private final long timestamp;
    /**
     * Read by UsageBucketCalculator: 1 and 6 open a session, 2 and 5 close it, and 3 and 4 mark a
     * generation or roaming change. toEventType gives -1 for any other platform type.
     */
    private final int  eventType;
    @NonNull
    private final ApplicationInfo applicationInfo;
    @Nullable
    private final EQNetworkGeneration generation;
    private final int                 roamingCoverage;
    @NonNull
    private final String              className;
    @NonNull
    private final String              subscriberId;
    @Nullable
    private final Integer             subscriptionId;

    public UsageEvent(long timestamp, int eventType, @NonNull ApplicationInfo applicationInfo, @Nullable EQNetworkGeneration generation, int roamingCoverage, @NonNull String className, @NonNull String subscriberId, @Nullable Integer subscriptionId) {
        this.timestamp = timestamp;
        this.eventType = eventType;
        this.applicationInfo = applicationInfo;
        this.generation = generation;
        this.roamingCoverage = roamingCoverage;
        this.className = className;
        this.subscriberId = subscriberId;
        this.subscriptionId = subscriptionId;
    }

    @NonNull
    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    @NonNull
    public String getClassName() {
        return className;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getEventType() {
        return eventType;
    }

    @Nullable
    public EQNetworkGeneration getGeneration() {
        return generation;
    }

    public int getRoamingCoverage() {
        return roamingCoverage;
    }

    @NonNull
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
        return "Event{" +
                "Date=" + TimeUtils.formatTimestamp(timestamp, Locale.FRENCH) +
                ", Event=" + eventType +
                ", Application=" + applicationInfo.getPackageName() + "-" + applicationInfo.getApplicationName() +
                ", techno=" + generation +
                ", roaming=" + roamingCoverage +
                ", class=" + className +
                ", mSubscriberId=" + subscriberId +
                ", mSubscriptionId=" + subscriptionId +
                '}';
    }
}
