/*
 * Splits a list of application buckets in one pass into duration buckets and volume buckets,
 * returned as a pair whose first list holds the durations and whose second holds the volumes.
 */
package com.v3d.equalcore.internal.provider.impl.applications.volume;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.model.input.ApplicationVolumeInput;
import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.model.input.DurationInputBucket;

import java.util.ArrayList;

/**
 * Sets the duration buckets apart from the volume buckets: only the volume buckets go through the
 * volume filters.
 */
class BucketExtractor {

    /**
     * @return the duration buckets first, then the volume buckets, each in their given order
     */
    @NonNull
    Pair<ArrayList<ApplicationVolumeInput>, ArrayList<ApplicationVolumeInput>> extract(@NonNull ArrayList<ApplicationVolumeInput> buckets) {
        final ArrayList<ApplicationVolumeInput> durations = new ArrayList<>();
        final ArrayList<ApplicationVolumeInput> volumes = new ArrayList<>();
        for (ApplicationVolumeInput bucket : buckets) {
            // Only the runtime type decides: a DurationInputBucket or any subclass of it is a
            // duration and every other bucket is a volume; an empty input gives two empty lists.
            if (bucket instanceof DurationInputBucket) {
                durations.add(bucket);
            } else {
                volumes.add(bucket);
            }
        }
        return new Pair<>(durations, volumes);
    }
}
