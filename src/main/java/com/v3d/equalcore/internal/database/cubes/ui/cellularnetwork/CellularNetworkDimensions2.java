package com.v3d.equalcore.internal.database.cubes.ui.cellularnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a radio KPI part into (dimension, value) pairs for the cellular network cube.
 */
class CellularNetworkDimensions2 {
    /**
     * Extract Pair dimension/value
     * @param part KPI part
     * @return Pair dimension/values or empty list if part is null
     */
    @NonNull
    static List<Pair<CellularNetworkDimensions.CellularNetworkDimensionType, Number>> toDimensionPairs(@Nullable EQRadioKpiPart part) {
        // A non-null part always yields exactly three pairs and a null part yields an empty list.
        // A value inside a pair may be null, and callers handle that per position.
        List<Pair<CellularNetworkDimensions.CellularNetworkDimensionType, Number>> pairs = new ArrayList<>();
        if (part != null) {
            // The order of these adds fixes each dimension's position in every value list built
            // from this result: SERVED_SIGNAL, SERVED_QUALITY, SNR.
            pairs.add(new Pair<CellularNetworkDimensions.CellularNetworkDimensionType, Number>(CellularNetworkDimensions.CellularNetworkDimensionType.SERVED_SIGNAL, part.getRadioKpiPartExtended().getServedSignal()));
            pairs.add(new Pair<CellularNetworkDimensions.CellularNetworkDimensionType, Number>(CellularNetworkDimensions.CellularNetworkDimensionType.SERVED_QUALITY, part.getRadioKpiPartExtended().getServedQuality()));
            pairs.add(new Pair<CellularNetworkDimensions.CellularNetworkDimensionType, Number>(CellularNetworkDimensions.CellularNetworkDimensionType.SNR, part.getRadioKpiPartExtended().getSnr()));

        }
        return pairs;
    }
}
