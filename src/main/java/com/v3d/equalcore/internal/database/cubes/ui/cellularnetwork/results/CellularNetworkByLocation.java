/*
 * Result object that maps latitude/longitude bounds to one EQCellularNetwork per area. The getter
 * hands back the same public mutable map, so callers fill networksByBounds directly and read it
 * back through the interface.
 */
package com.v3d.equalcore.internal.database.cubes.ui.cellularnetwork.results;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.result.data.cube.EQCellularNetwork;
import com.v3d.equalcore.external.manager.result.data.cube.EQCellularNetworkResults;
import com.v3d.equalcore.external.manager.result.data.cube.EQLatLngBounds;

import java.util.HashMap;
import java.util.Map;

public class CellularNetworkByLocation implements EQCellularNetworkResults {

    @NonNull
    public Map<EQLatLngBounds, EQCellularNetwork> networksByBounds = new HashMap<>();

    @NonNull
    @Override
    public Map<EQLatLngBounds, EQCellularNetwork> getCellularNetworkInformation() {
        return networksByBounds;
    }
}
