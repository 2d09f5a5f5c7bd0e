/*
 * Relabels volume entries whose generation is NORM_GSM with the generation given at construction.
 * Every other entry stays the same object in the same position.
 */
package com.v3d.equalcore.internal.provider.impl.applications.volume.filter.impl;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.model.input.ApplicationVolumeInput;
import com.v3d.equalcore.internal.provider.impl.applications.volume.filter.VolumeFilter;

import java.util.ArrayList;

/**
 * Generation filter.
 * When this filter is active all NORM_GSM entries are converted to the given generation.
 */
public class GenerationFilter implements VolumeFilter {

    /**
     * Set once in the constructor. FilterChainBuilder takes it from the trigger's generation only
     * when that is non-null.
     */
    @NonNull
    private final EQNetworkGeneration mGeneration;

    public GenerationFilter(@NonNull EQNetworkGeneration generation) {
        mGeneration = generation;
    }

    @NonNull
    @Override
    public ArrayList<ApplicationVolumeInput> filter(@NonNull ArrayList<ApplicationVolumeInput> volumeInputList) {
        ArrayList<ApplicationVolumeInput> updatedList = new ArrayList<>();
        // With UNKNOWN as the target nothing is relabelled, and the caller's own list instance is
        // returned instead of a copy.
        if(mGeneration != EQNetworkGeneration.UNKNOWN) {
            for(ApplicationVolumeInput volumeInput : volumeInputList) {
                // With a target of NORM_4G, the list [NORM_GSM entry, WIFI entry] becomes [new
                // NORM_4G copy, original WIFI entry]. The copy keeps all other fields, including
                // bytes and flags.
                if(volumeInput.getGeneration() == EQNetworkGeneration.NORM_GSM) {
                    updatedList.add(new ApplicationVolumeInput(volumeInput.getParsingMethod(),
                            volumeInput.getPackageName(),
                            volumeInput.getAppVersion(),
                            volumeInput.getAppName(),
                            volumeInput.getState(),
                            volumeInput.getRoaming(),
                            mGeneration,
                            volumeInput.getStartTime(),
                            volumeInput.getEndTime(),
                            volumeInput.getDownloadedBytes(),
                            volumeInput.getUploadedBytes(),
                            volumeInput.isDataActivity(),
                            volumeInput.isScreenOn(),
                            volumeInput.getSubscriberId(), volumeInput.getSubscriptionId()));
                } else {
                    // Entries that are not NORM_GSM are shared, not copied, between the input and
                    // output lists.
                    updatedList.add(volumeInput);
                }
            }
        } else {
            return volumeInputList;
        }
        return updatedList;
    }
}
