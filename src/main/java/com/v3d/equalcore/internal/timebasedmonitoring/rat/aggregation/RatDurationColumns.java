/*
 * Defines the two value columns of the RAT cube: the duration of each hour slice and the event id.
 * Both split the event with splitIntoHours, like the dimension columns, and return one entry per
 * slice.
 */
package com.v3d.equalcore.internal.timebasedmonitoring.rat.aggregation;

import com.v3d.equalcore.external.manager.result.data.EQCommonData;
import com.v3d.equalcore.external.manager.result.data.full.EQTbmRATData;
import com.v3d.equalcore.internal.cube.Aggregates;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.Value;
import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.model.input.TimeInterval;
import com.v3d.equalcore.internal.timebasedmonitoring.common.TbmDataSplitter;

import java.util.ArrayList;
import java.util.List;

/**
 * Value columns for the RAT module
 */
final class RatDurationColumns extends TbmDataSplitter {

    /** Accumulate duration values */
    public static final Value DURATION_COLUMN = new Value<Long>("RAT_DURATION_NAME", Aggregates.addLong, 0L) {
        @Override
        public List<Long> getValues(CubeEvent cubeEvent) {
            List<TimeInterval> intervals = splitIntoHours(((EQCommonData) cubeEvent));
            List<Long> values = new ArrayList<>(intervals.size());

            for (TimeInterval interval : intervals) {
                // Each slice contributes only its own duration. An event that crosses an hour is
                // therefore shared between the rows of two DATE hours instead of being counted in
                // full under its first hour.
                values.add(interval.getDuration());
            }
            return values;
        }
    };
    /** Event id of the RAT data */
    public static final Value RAT_EVENT_TRIGGER_COLUMN = new Value<Long>("RAT_EVENT_TRIGGER", Aggregates.rawLong, 0L) {
        // Combined with Aggregates.rawLong, not addLong like the duration column; the id itself is
        // repeated for every slice.
        @Override
        public List<Long> getValues(CubeEvent cubeEvent) {
            List<TimeInterval> intervals = splitIntoHours(((EQCommonData) cubeEvent));
            List<Long> values = new ArrayList<>(intervals.size());

            for (TimeInterval interval : intervals) {
                values.add((long) ((EQTbmRATData) cubeEvent).getEventId());
            }
            return values;
        }
    };
}
