package com.v3d.equalcore.internal.cube.results;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.result.data.cube.EQLatLngBounds;
import com.v3d.equalcore.external.manager.result.data.cube.EQMobilePerfResults;

import java.util.HashMap;
import java.util.Map;

public class MobilePerfResults implements EQMobilePerfResults {

    /**
     * The list of coordinates and the time to service for mobile tests
     */
    @NonNull
    public Map<EQLatLngBounds, Double> timeToServiceMap = new HashMap<>();

    @Override
    @NonNull
    public Map<EQLatLngBounds, Double> getTimeToService() {
        // Returns the field's own map, not a copy, so callers adding or removing entries change
        // this result directly.
        return timeToServiceMap;
    }
}
