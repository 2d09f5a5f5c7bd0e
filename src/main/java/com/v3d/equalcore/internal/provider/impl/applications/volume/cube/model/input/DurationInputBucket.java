package com.v3d.equalcore.internal.provider.impl.applications.volume.cube.model.input;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;

/**
 * A {@link ApplicationVolumeInput} implementation representing a duration for a determined subscription.
 */
public class DurationInputBucket extends ApplicationVolumeInput {

    /**
     * Construct new durationInputBucket
     *
     * @param beginTimeStamp duration begin timestamp.
     * @param endTimeStamp duration end timestamp.
     * @param subscriberId duration subscriber id.
     * @param subscriptionId duration subscription id.
     */
    public DurationInputBucket(final long beginTimeStamp, final long endTimeStamp, @NonNull final String subscriberId, @Nullable final Integer subscriptionId) {
        // Parsing method 1, the marker package name and zero volumes are fixed. Only the time
        // range and ids vary, and equality checks the exact class, so this never equals a plain
        // input.
        super( 1,
                "com.v3d.duration.indicator",
                "",
                "DURATION",
                -1,
                -1,
                EQNetworkGeneration.UNKNOWN,
                beginTimeStamp,
                endTimeStamp,
                0L,
                0L,
                false,
                false,
                subscriberId,
                subscriptionId);
    }
}
