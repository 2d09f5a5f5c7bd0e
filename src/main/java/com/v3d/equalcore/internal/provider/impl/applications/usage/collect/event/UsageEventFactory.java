package com.v3d.equalcore.internal.provider.impl.applications.usage.collect.event;

import android.app.usage.UsageEvents;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.provider.impl.applications.trigger.TriggerData;
import com.v3d.equalcore.internal.provider.impl.applications.usage.UsageEventTypes;
import com.v3d.equalcore.internal.provider.impl.applications.usage.collect.UsageEventMapper;
import com.v3d.equalcore.internal.provider.impl.applications.volume.SimSubscriptionResolver;
import com.v3d.equalcore.internal.provider.impl.applications.volume.source.application.loader.model.ApplicationInfo;
import com.v3d.equalcore.internal.services.application.statistics.convert.NetworkTypeMapper;

import net.sqlcipher.Cursor;

/**
 * Maps both stored cursor rows and platform UsageEvents.Event instances to UsageEvent. Both paths
 * resolve the subscription id from the subscriber id.
 */
public class UsageEventFactory implements UsageEventMapper {

    @NonNull
    private final SimSubscriptionResolver applicationVolume;
    @NonNull
    private final NetworkTypeMapper statisticsHelper = new NetworkTypeMapper();

    public UsageEventFactory(@NonNull final Context context) {
        applicationVolume = new SimSubscriptionResolver(context);
    }

    @NonNull
    public UsageEvent createFromCursor(@NonNull Cursor c) {
        // Column names must match the stored table. getColumnIndex returns -1 for a column that is
        // not there.
        long timestamp = c.getLong(c.getColumnIndex("DATE"));
        // Stored ids go through UsageEventTypes rather than toEventType, which applies only to
        // platform event codes.
        int eventType = UsageEventTypes.fromStoredValue(c.getInt(c.getColumnIndex("EVENT_ID")));
        String packageName = c.getString(c.getColumnIndex("PACKAGE_NAME"));
        int uid = c.getInt(c.getColumnIndex("UID"));
        String appName = c.getString(c.getColumnIndex("APP_NAME"));
        String appVersion = c.getString(c.getColumnIndex("APP_VERSION"));
        EQNetworkGeneration techno = statisticsHelper.toGeneration(c.getInt(c.getColumnIndex("NETWORK_GENERATION")));
        int roamingState = statisticsHelper.toRoamingState(c.getInt(c.getColumnIndex("ROAMING")));
        String subscriberId = c.getString(c.getColumnIndex("SUBSCRIBER_ID"));

        // ApplicationInfo is rebuilt from the row's own columns instead of being looked up.
        return new UsageEvent(timestamp, eventType, new ApplicationInfo(uid, packageName, appName, appVersion), techno, roamingState, "", subscriberId, applicationVolume.findSubscriptionIdForSubscriber(subscriberId));
    }

    @NonNull
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public UsageEvent create(@NonNull UsageEvents.Event event, @NonNull TriggerData triggerData, @NonNull ApplicationInfo applicationInfo) {
        // A missing subscriber id becomes the empty string, and that empty string is also what the
        // subscription lookup receives.
        String subscriberId = triggerData.getSubscriberId().orElse("");
        return new UsageEvent(event.getTimeStamp(), toEventType(event.getEventType()), applicationInfo, triggerData.getGeneration(), triggerData.getRoamingCoverage(), event.getClassName(), subscriberId, applicationVolume.findSubscriptionIdForSubscriber(subscriberId));
    }

    /**
     * Only foreground (1) and background (2) moves are kept, any other native type gives -1.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public int toEventType(int nativeType) {
        switch (nativeType) {

            case UsageEvents.Event.MOVE_TO_FOREGROUND:
                return 1;

            case UsageEvents.Event.MOVE_TO_BACKGROUND:
                return 2;
        }

        // The -1 result matches no case in buildSessions, so such events are skipped there.
        return -1;
    }

}
