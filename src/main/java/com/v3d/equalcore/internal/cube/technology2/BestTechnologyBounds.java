/*
 * Holds the best technology for each set of latitude/longitude bounds in a public map that starts
 * empty. The interface getter returns that same map, so entries put into the field are what
 * readers of the result see.
 */
package com.v3d.equalcore.internal.cube.technology2;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.result.data.cube.EQBestTechnologyResults;
import com.v3d.equalcore.external.manager.result.data.cube.EQLatLngBounds;
import com.v3d.equalcore.external.manager.result.data.cube.EQTechnology;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements best technology result structure
 */
public class BestTechnologyBounds implements EQBestTechnologyResults {

    //The map of best technology at unique bounds
    @NonNull
    public final Map<EQLatLngBounds, EQTechnology> bestTechnologies = new HashMap<>(25);

    @Override
    @NonNull
    public Map<EQLatLngBounds, EQTechnology> getBestTechnologyAtLatLngBound() {
        // Returns the live map, not a copy, so changes made through the getter also change this
        // object.
        return bestTechnologies;
    }
}
