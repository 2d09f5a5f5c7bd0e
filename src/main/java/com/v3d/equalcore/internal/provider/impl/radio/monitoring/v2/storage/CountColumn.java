package com.v3d.equalcore.internal.provider.impl.radio.monitoring.v2.storage;

import androidx.annotation.NonNull;

import com.v3d.android.library.radio.radio.model.CellInformation;
import com.v3d.equalcore.internal.cube.Aggregates;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.Value;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * {@link com.v3d.equalcore.internal.cube.Value} to count {@link CellSample}
 * the value "COUNT" is configured as follows:
 * - Aggregate with {@link Aggregates#addLong}
 * - Default value 0L
 * The "Value.getValues()" method is overriden to return a list containing:
 * - 1 if the sample source is not one of the sources below
 * - 2 if sample source is one of the following sources: CELL_LOCATION, CELL_LOCATION_SIGNAL_STRENGTH
 * No value is returned when CID, LAC or PSC is missing.
 */

public class CountColumn {

    /**
     * Summed with addLong from 0L. Each sample adds 1 or 2.
     */
    public static final Value countColumn = new Value<Long>("COUNT", Aggregates.addLong, 0L) {

        /**
         * Sources that are counted twice when they are detected.
         */
        private final List<CellInformation.Source> connectedSources =
                Arrays.asList(CellInformation.Source.CELL_LOCATION, CellInformation.Source.CELL_LOCATION_SIGNAL_STRENGTH);

        @Override
        public List<Long> getValues(@NonNull CubeEvent event) {
            List<Long> values = null;
            if (event instanceof CellSample) {
                CellSample sample = (CellSample) event;
                values = new ArrayList<>(1);

                CellInformation cellInformation = sample.getCellInformation();
                // Returns null if CID, LAC/TAC or PSC/PCI is missing, so such a sample contributes
                // no count, just as those dimensions return null.
                if (cellInformation.getCid() == null || cellInformation.getLacTac() == null || cellInformation.getPscPci() == null) {
                    return null;
                }

                CellInformation.Source source = cellInformation.getSource();
                long count = 1;
                // Three samples from these sources weigh 6, against 3 for three samples from other
                // sources.
                if (connectedSources.contains(source)) {
                    // Give a bonus to those sources
                    count = 2;
                }
                values.add(count);
            }
            return values;
        }
    };

}
