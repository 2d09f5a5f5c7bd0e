/*
 * Rewrites the roaming value of every volume entry to one fixed code chosen at construction. All
 * other fields are copied unchanged into new entries, kept in the same order.
 */
package com.v3d.equalcore.internal.provider.impl.applications.volume.filter.impl;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.model.input.ApplicationVolumeInput;
import com.v3d.equalcore.internal.provider.impl.applications.volume.filter.VolumeFilter;

import java.util.ArrayList;

/**
 * Coverage filter.
 */
public class CoverageFilter implements VolumeFilter {

    /**
     * True selects ROAMING_COVERAGE_VALUE and false selects NOT_ROAMING_COVERAGE_VALUE for every
     * entry. FilterChainBuilder passes true only when the trigger's roaming coverage equals 2.
     */
    private final boolean highCoverage;

    private static final int NOT_ROAMING_COVERAGE_VALUE = 1;
    private static final int ROAMING_COVERAGE_VALUE = 2;

    public CoverageFilter(boolean highCoverage) {
        this.highCoverage = highCoverage;
    }

    @NonNull
    @Override
    public ArrayList<ApplicationVolumeInput> filter(@NonNull ArrayList<ApplicationVolumeInput> volumeInputList) {
        return applyCoverage(volumeInputList, highCoverage);
    }

    /**
     * Apply the coverage value to all entries.
     * @param volumeInputEntries List of volume input entries.
     * @param highCoverage Coverage status.
     * @return Updated volume list.
     */
    private ArrayList<ApplicationVolumeInput> applyCoverage(@NonNull ArrayList<ApplicationVolumeInput> volumeInputEntries, boolean highCoverage) {
        // The result is a new list sized to the input, so the caller's list and its entries are
        // not modified. An empty input gives an empty list.
        ArrayList<ApplicationVolumeInput> updatedList = new ArrayList<>(volumeInputEntries.size());
        for(ApplicationVolumeInput volumeInput : volumeInputEntries) {
            updatedList.add(new ApplicationVolumeInput(volumeInput.getParsingMethod(),
                    volumeInput.getPackageName(),
                    volumeInput.getAppVersion(),
                    volumeInput.getAppName(),
                    volumeInput.getState(),
                    coverageValue(highCoverage),
                    volumeInput.getGeneration(),
                    volumeInput.getStartTime(),
                    volumeInput.getEndTime(),
                    volumeInput.getDownloadedBytes(),
                    volumeInput.getUploadedBytes(),
                    volumeInput.isDataActivity(),
                    volumeInput.isScreenOn(),
                    volumeInput.getSubscriberId(), volumeInput.getSubscriptionId()));
        }
        return updatedList;
    }

    /**
     * Get coverage value (1 - not roaming/ 2 - roaming)
     * @param coverage Current coverage status.
     * @return Coverage value.
     */
    private int coverageValue(boolean coverage) {
        // A trigger coverage of 2 gives true and writes 2 to each entry. A trigger coverage of 0
        // or 1 gives false and writes 1.
        return coverage ? ROAMING_COVERAGE_VALUE : NOT_ROAMING_COVERAGE_VALUE;
    }
}
