package com.v3d.equalcore.internal.provider.impl.applications.volume.filter;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.model.input.ApplicationVolumeInput;

import java.util.ArrayList;

/**
 * Volume processor interface used to process a volume initial list and return the final list.
 */
public interface VolumeFilter {

    /**
     * Filter the current volume list and return a updated version of it.
     * @param initialList Volume list.
     * @return Filtered volume list
     */
    @NonNull
    ArrayList<ApplicationVolumeInput> filter(@NonNull ArrayList<ApplicationVolumeInput> initialList);
}
