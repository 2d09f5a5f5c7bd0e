/*
 * Defines two cube aggregations over the radio state recorded at the end of a KPI event. One sums
 * each dimension's numeric reading and the other counts how many dimensions had a reading. Both
 * walk the pairs from CellularNetworkDimensions.toDimensionPairs in the same order, so index i of
 * either list refers to the same dimension.
 */
package com.v3d.equalcore.internal.database.cubes.ui.cellularnetwork;

import androidx.core.util.Pair;

import com.v3d.equalcore.internal.cube.Aggregates;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.Value;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;

import java.util.ArrayList;
import java.util.List;

final class CellularNetworkAggregations {

    // sum operation
    static final Value<Double> SUM_AGGREGATION = new Value<Double>("SUM", Aggregates.addDouble, 0d) {
        @Override
        public List<Double> getValues(CubeEvent event) {
            List<Double> values = new ArrayList<>(1);
            // The event must be an EQKpiBase, otherwise this cast throws ClassCastException.
            EQRadioKpiPart eqRadioKpiPart = ((EQKpiBase) event).getRadioInfoEnd();
            for (Pair<CellularNetworkDimensions.CellularNetworkDimensionType, Number> pair: CellularNetworkDimensions.toDimensionPairs(eqRadioKpiPart)) {
                // A missing reading is kept as null rather than 0.
                values.add(pair.second != null? pair.second.doubleValue(): null);
            }
            return values;
        }
    };

    // count operation
    static final Value<Long> TOTAL_AGGREGATION = new Value<Long>("TOTAL", Aggregates.addLong, 0l) {
        @Override
        public List<Long> getValues(CubeEvent event) {
            List<Long> values = new ArrayList<>(1);
            EQRadioKpiPart eqRadioKpiPart = ((EQKpiBase) event).getRadioInfoEnd();
            for (Pair<CellularNetworkDimensions.CellularNetworkDimensionType, Number> pair: CellularNetworkDimensions.toDimensionPairs(eqRadioKpiPart)) {
                // Pairs (A, -95) and (B, null) yield [1, 0], so summing these counts gives the
                // number of events that carried each reading.
                values.add(pair.second != null? 1l : 0l);
            }
            return values;
        }
    };
}
