/*
 * A cube result mapping each geographic bounds to its per-generation network values.
 */
package com.v3d.equalcore.external.manager.result.data.cube;

import java.util.Map;

public interface EQCellularNetworkResults {
    Map<EQLatLngBounds, EQCellularNetwork> getCellularNetworkInformation();
}
