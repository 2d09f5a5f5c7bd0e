/*
 * Defines the two metric columns carried by each hands-free cube row: COUNT contributes 1 per
 * event and USE_DURATION contributes the event's duration, both combined with Aggregates.addLong.
 * Events that are not HandsFreeDetectionModel return null instead of an empty list.
 */
package com.v3d.equalcore.internal.handsfreedetection.cube;

import com.v3d.equalcore.internal.cube.Aggregates;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.Value;

import java.util.ArrayList;
import java.util.List;

/**
 * Metrics for the {@link HandsFreeDetectionModel} data.
 */
public class HandsFreeCubeMetrics {

    /**
     * Use duration, summed over the aggregated models.
     */
    public static final Value<Long> useDuration = new Value<Long>("USE_DURATION", Aggregates.addLong, 0L) {

        @Override
        public List<Long> getValues(CubeEvent event) {
            List<Long> ret = new ArrayList<>(1);
            if (event instanceof HandsFreeDetectionModel) {
                HandsFreeDetectionModel model = (HandsFreeDetectionModel) event;
                // Durations are taken as they are; two models of 1000 and 2500 landing in the same
                // row give 3500.
                ret.add(model.getDuration());
            }
            if (ret.size() == 0) {
                return null;
            }
            return ret;
        }

        @Override
        public String toSql(Long listeningThreshold) {
            // Only delegates to the base implementation, so the metric's SQL is the default one.
            return super.toSql(listeningThreshold);
        }

    };

    /**
     * Counter (one per model)
     */
    public static final Value<Long> count = new Value<Long>("COUNT", Aggregates.addLong, 0L) {

        @Override
        public List<Long> getValues(CubeEvent event) {
            List<Long> ret = new ArrayList<>(1);
            if (event instanceof HandsFreeDetectionModel) {
                // Each matching event adds exactly 1, so three events whose dimension keys all
                // match end up as a count of 3 in one row.
                ret.add(1L);
            }
            if (ret.size() == 0) {
                return null;
            }
            return ret;
        }

        @Override
        public String toSql(Long keyThreshold) {
            return super.toSql(keyThreshold);
        }

    };
}
