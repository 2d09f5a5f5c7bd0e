package com.v3d.equalcore.internal.cube.technology;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.data.EQCommonData;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.cube.Aggregates;
import com.v3d.equalcore.internal.cube.Column;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.Value;

import java.util.ArrayList;
import java.util.List;

/**
 * Network counters for the {@link TechnoTable}.
 */
final class NetworkCounters {
    /**
     * 2G network column: counts 1 on any data sample in 2G network
     */
    static final Value network2G = new Value<Long>("NETWORK_2G", Aggregates.addLong, 0L) {
        @Override
        public List<Long> getValues(CubeEvent event) {
            return getGenerationValues(EQNetworkGeneration.NORM_2G, event);
        }
    };

    /**
     * 3G network column: counts 1 on any data sample in 3G network
     */
    static final Value network3G = new Value<Long>("NETWORK_3G", Aggregates.addLong, 0L) {
        @Override
        public List<Long> getValues(CubeEvent event) {
            return getGenerationValues(EQNetworkGeneration.NORM_3G, event);
        }
    };

    /**
     * 4G network column: counts 1 on any data sample in 4G network
     */
    static final Value network4G = new Value<Long>("NETWORK_4G", Aggregates.addLong, 0L) {
        @Override
        public List<Long> getValues(CubeEvent event) {
            return getGenerationValues(EQNetworkGeneration.NORM_4G, event);
        }
    };

    /**
     * 5G network column: counts 1 on any data sample in 5G network
     */
    static final Value network5G = new Value<Long>("NETWORK_5G", Aggregates.addLong, 0L) {
        @Override
        public List<Long> getValues(CubeEvent event) {
            return getGenerationValues(EQNetworkGeneration.NORM_5G, event);
        }
    };


    /**
     * NC network column: counts 1 on any data sample in NC network
     */
    static final Value networkNC = new Value<Long>("NETWORK_NC", Aggregates.addLong, 0L) {
        // An UNKNOWN aggregated technology is what gets counted in the NC column.
        @Override
        public List<Long> getValues(CubeEvent event) {
            return getGenerationValues(EQNetworkGeneration.UNKNOWN, event);
        }
    };

    /**
     * Get the values for a given network column
     *
     * @param network network column
     * @param event   event to read
     * @return a list of 1L, one per time slot of the sample, when belonging to the appropriate column, or null
     */
    @Nullable
    private static List<Long> getGenerationValues(@NonNull EQNetworkGeneration network, @NonNull CubeEvent event) {
        // Events that are not EQCommonData, or whose technology is null or another generation,
        // yield null and add nothing to this column.
        if (event instanceof EQCommonData) {
            EQCommonData c = (EQCommonData) event;
            EQNetworkGeneration techno = c.getAggregatedTechnologyEnd();

            EQLog.d("V3D-CUBE-TECHNO", "getValue(Network=" + network.name() + ", Service=" + c.getService() + ", Techno=" + techno + ")");
            // Only an exact generation match counts, so one sample adds to at most one of the five
            // columns.
            if (techno != null && techno.equals(network)) {
                List<Long> output = new ArrayList<>(1);
                // Adds one 1L per interval the sample spans, as split by Column.splitByInterval
                // with an interval argument of 5. The map's keys are unused; only its size
                // matters.
                for (Long ignored : Column.splitByInterval(c.getDate(), c.getDuration(), 5).values()) {
                    output.add(1L);
                }
                return output;
            }
        }
        return null;
    }
}
