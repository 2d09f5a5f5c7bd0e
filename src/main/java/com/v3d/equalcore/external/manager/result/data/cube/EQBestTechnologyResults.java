/*
 * A cube result giving the best technology found within each geographic bounds.
 */
package com.v3d.equalcore.external.manager.result.data.cube;

import java.util.Map;

public interface EQBestTechnologyResults {
    Map<EQLatLngBounds, EQTechnology> getBestTechnologyAtLatLngBound();
}
