/*
 * Holds the technology counts for each set of latitude/longitude bounds in a public map that
 * starts empty. The interface getter returns that same map, so whatever is put into the field is
 * what consumers of the result read.
 */
package com.v3d.equalcore.internal.cube.technology2;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.result.data.cube.EQLatLngBounds;
import com.v3d.equalcore.external.manager.result.data.cube.EQMeanTechnologyResults;
import com.v3d.equalcore.external.manager.result.data.cube.EQTechnologyCounts;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements mean technology result structure
 */
public class MeanTechnologyBounds implements EQMeanTechnologyResults {

    //The map of mean technology at unique bounds
    @NonNull
    public final  Map<EQLatLngBounds, EQTechnologyCounts> meanTechnologies = new HashMap<>(25);

    @Override
    @NonNull
    public Map<EQLatLngBounds, EQTechnologyCounts> getMeanTechnologyAtLatLngBound() {
        // The same map instance is returned on every call, so entries added later are visible to
        // earlier callers too.
        return meanTechnologies;
    }
}
