/*
 * Result object that maps each network generation to a float value and exposes it as an
 * EQCellularNetwork. The getter returns the same public mutable map, so entries written to
 * valuesByGeneration are visible through it.
 */
package com.v3d.equalcore.internal.database.cubes.ui.cellularnetwork.results;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.result.data.cube.EQCellularNetwork;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;

import java.util.HashMap;
import java.util.Map;

public class CellularNetworkByGeneration implements EQCellularNetwork {

    @NonNull
    public Map<EQNetworkGeneration, Float> valuesByGeneration = new HashMap<>();

    @NonNull
    @Override
    public Map<EQNetworkGeneration, Float> getValuesFromNetworkGeneration() {
        return valuesByGeneration;
    }
}
