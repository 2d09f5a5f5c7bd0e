package com.v3d.equalcore.internal.services.application.statistics.cube;

import com.v3d.equalcore.internal.cube.Aggregates;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.Value;
import com.v3d.equalcore.internal.services.application.statistics.cube.insertion.CubeInsertionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Application Usage Values
 */
class ApplicationsStatisticsValues$Usage
{
    /** Duration */
    static final Value<Long> duration = new Value<Long>("DURATION", Aggregates.addLong, 0L) {
        // There is no data-activity check, so every CubeInsertionModel adds its use duration, even
        // when it is 0.
        @Override
        public List<Long> getValues(CubeEvent pData) {
            if (pData instanceof CubeInsertionModel) {
                return new ArrayList<Long>(1) {{
                    add(((CubeInsertionModel) pData).getUseDuration());
                }};
            }

            return null;
        }
    };

    /** Launches */
    static final Value<Long> launches = new Value<Long>("LAUNCHES", Aggregates.addLong, 0L) {
        // Launches are taken from every CubeInsertionModel, with no other filter.
        @Override
        public List<Long> getValues(CubeEvent pData) {
            if (pData instanceof CubeInsertionModel) {
                return new ArrayList<Long>(1) {{
                    add(((CubeInsertionModel) pData).getLaunches());
                }};
            }

            return null;
        }
    };

    /** Usage percentile values (0 to 5) */
    static final List<Value<Long>> usagePercentiles = new ArrayList<Value<Long>>(6) {{
        // Builds six entries, PERCENTILE_USAGE_0 to PERCENTILE_USAGE_5, where the throughput
        // percentiles have ten.
        for (int i = 0; i < 6; ++i) {
            //bind and final so it can be used in anonymous class of Value
            final int index = i;

            add(new Value<Long>("PERCENTILE_USAGE_" + index, Aggregates.addLong, 0L) {
                @Override
                public List<Long> getValues(CubeEvent pData) {

                    if (pData instanceof CubeInsertionModel) {
                        return new ArrayList<Long>(1) {{
                            // getUsagePercentile() must return at least six slots, or this index
                            // throws.
                            add(((CubeInsertionModel) pData).getUsagePercentile()[index]);
                        }};
                    }

                    return null;
                }
            });
        }
    }};
}
