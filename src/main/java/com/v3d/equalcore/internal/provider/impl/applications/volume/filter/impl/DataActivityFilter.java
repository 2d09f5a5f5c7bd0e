/*
 * Copies every volume entry into a new list, replacing its data-activity flag and the flag read by
 * isScreenOn() with the two constructor values. The entry's own roaming value is kept.
 */
package com.v3d.equalcore.internal.provider.impl.applications.volume.filter.impl;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.model.input.ApplicationVolumeInput;
import com.v3d.equalcore.internal.provider.impl.applications.volume.filter.VolumeFilter;

import java.util.ArrayList;

/**
 * Force data activity to all volume entries.
 */
public class DataActivityFilter implements VolumeFilter {

    private final boolean mIsDataActive;
    private final boolean mIsRoaming;

    /**
     * FilterChainBuilder always passes true for isDataActive and its own isRoaming flag for the
     * second value, so every entry leaves this filter marked as data active.
     */
    public DataActivityFilter(boolean isDataActive, boolean isRoaming) {
        mIsDataActive = isDataActive;
        mIsRoaming = isRoaming;
    }

    @NonNull
    @Override
    public ArrayList<ApplicationVolumeInput> filter(@NonNull ArrayList<ApplicationVolumeInput> volumeInputList) {
        // Entries are rebuilt one by one in input order, and an empty input gives an empty new
        // list.
        ArrayList<ApplicationVolumeInput> updateList = new ArrayList<>();
        for(ApplicationVolumeInput volumeInput : volumeInputList) {
            updateList.add(new ApplicationVolumeInput(volumeInput.getParsingMethod(),
                    volumeInput.getPackageName(),
                    volumeInput.getAppVersion(),
                    volumeInput.getAppName(),
                    volumeInput.getState(),
                    volumeInput.getRoaming(),
                    volumeInput.getGeneration(),
                    volumeInput.getStartTime(),
                    volumeInput.getEndTime(),
                    volumeInput.getDownloadedBytes(),
                    volumeInput.getUploadedBytes(),
                    mIsDataActive,
                    mIsRoaming, volumeInput.getSubscriberId(), volumeInput.getSubscriptionId()));
        }
        return updateList;
    }
}
