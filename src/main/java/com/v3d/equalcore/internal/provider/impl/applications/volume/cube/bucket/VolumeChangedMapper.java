/*
 * Converts an ApplicationVolumeInput into an EQVolumePerApplicationChanged event. It copies the
 * input's identity, network context, time range and byte counts. When the subscription id is
 * missing, it fills it by asking a SimSubscriptionResolver with the subscriber id.
 */
package com.v3d.equalcore.internal.provider.impl.applications.volume.cube.bucket;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.provider.events.EQVolumePerApplicationChanged;
import com.v3d.equalcore.internal.provider.impl.applications.volume.SimSubscriptionResolver;
import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.model.input.ApplicationVolumeInput;

public class VolumeChangedMapper {

    /**
     * Consulted only when the input carries no subscription id.
     */
    @NonNull
    private SimSubscriptionResolver volumeSource;

    public VolumeChangedMapper(@NonNull final SimSubscriptionResolver volumeSource) {
        this.volumeSource = volumeSource;
    }

    /**
     * Map an ApplicationVolumeInput to an EQVolumePerApplicationChanged event.
     * A missing subscription id is resolved from the subscriber id.
     * @param input the source to map
     * @return the resulting event
     */
    @NonNull
    public EQVolumePerApplicationChanged map(@NonNull ApplicationVolumeInput input){
        String subscriberId = input.getSubscriberId();
        Integer subscriptionId = input.getSubscriptionId();
        String packageName = input.getPackageName();
        String appName = input.getAppName();
        String appVersion = input.getAppVersion();
        int state = input.getState();
        int roaming = input.getRoaming();
        EQNetworkGeneration generation = input.getGeneration();

        long startTime = input.getStartTime();
        long endTime = input.getEndTime();
        long downloadedBytes = input.getDownloadedBytes();
        long uploadedBytes = input.getUploadedBytes();

        // An id already present on the input is kept as is, and the resolver is not called.
        if(subscriptionId == null) {
            subscriptionId = volumeSource.findSubscriptionIdForSubscriber(subscriberId);
        }

        // The event takes appName before appVersion, unlike the input's constructor. Parsing
        // method, data activity and screen state are not carried into the event.
        return new EQVolumePerApplicationChanged(
            packageName,
            appName,
            appVersion,
            state,
            roaming,
            generation,
            startTime,
            endTime,
            downloadedBytes,
            uploadedBytes,
            subscriberId,
            subscriptionId);
    }
}
