/*
 * For each geographic bounds, the counts of each technology and their mean.
 */
package com.v3d.equalcore.external.manager.result.data.cube;

import java.util.Map;

public interface EQMeanTechnologyResults {
    Map<EQLatLngBounds, EQTechnologyCounts> getMeanTechnologyAtLatLngBound();
}
