/*
 * Holds success rates per latitude/longitude bounds in a mutable map and returns that same map
 * from its getter, so entries written to the public field are what every caller of getSuccessRate
 * sees.
 */
package com.v3d.equalcore.internal.cube.results;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.result.data.cube.EQDataAccessResults;
import com.v3d.equalcore.external.manager.result.data.cube.EQLatLngBounds;

import java.util.HashMap;
import java.util.Map;

public class SuccessRateResults implements EQDataAccessResults {

    /**
     * The list of bounds and their test Success Rate
     */
    @NonNull
    public Map<EQLatLngBounds, Double> successRates = new HashMap<>();

    @Override
    @NonNull 
    public Map<EQLatLngBounds, Double> getSuccessRate() {
        return successRates;
    }
}
