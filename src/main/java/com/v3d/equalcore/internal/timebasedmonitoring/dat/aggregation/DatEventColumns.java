/*
 * Defines the two value columns of the DAT store. Each one turns a DAT event into a list with one
 * entry per interval that splitIntoHours cuts from it. The duration column yields each interval's
 * length, and the trigger column repeats the event id. Both lists therefore match the dimension
 * lists of DatTbmColumns in length.
 */
package com.v3d.equalcore.internal.timebasedmonitoring.dat.aggregation;

import com.v3d.equalcore.external.manager.result.data.EQCommonData;
import com.v3d.equalcore.external.manager.result.data.full.EQTbmDATData;
import com.v3d.equalcore.internal.cube.Aggregates;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.Value;
import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.model.input.TimeInterval;
import com.v3d.equalcore.internal.timebasedmonitoring.common.TbmDataSplitter;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used by the {@link DatKpiStore} to add columns
 */
final class DatEventColumns extends TbmDataSplitter
{
    /**
     * A dynamic column containing DAT duration name values
     */
    public static final Value durationNameColumn = new Value<Long>("DAT_DURATION_NAME", Aggregates.addLong, 0L)
    {
        @Override
        public List<Long> getValues(CubeEvent event)
        {
            // The event must be an EQCommonData, or the cast throws a ClassCastException before
            // any value is produced.
            List<TimeInterval> intervals = splitIntoHours((EQCommonData) event);
            List<Long> durations = new ArrayList<>(intervals.size());

            for(TimeInterval i : intervals)
            {
                // The store query sums these lengths as DAT_DURATION_NAME, so they become each
                // aggregated KPI's duration.
                durations.add(i.getDuration());
            }
            return durations;
        }
    };

    /**
     * A dynamic column containing DAT event trigger values
     */
    public static final Value eventTriggerColumn = new Value<Long>("DAT_EVENT_TRIGGER", Aggregates.rawLong, 0L)
    {
        @Override
        public List<Long> getValues(CubeEvent event)
        {
            List<TimeInterval> intervals = splitIntoHours((EQCommonData) event);
            List<Long> triggers = new ArrayList<>(intervals.size());

            for(TimeInterval i : intervals)
            {
                // The loop variable is never read, so every interval gets the same event id; for
                // example, three intervals give [id, id, id].
                triggers.add((long)((EQTbmDATData) event).getEventId());
            }

            return triggers;
        }
    };
}
