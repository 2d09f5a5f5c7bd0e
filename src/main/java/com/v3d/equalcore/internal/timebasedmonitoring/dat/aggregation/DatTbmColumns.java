/*
 * Defines the four dimension columns of the DAT store: hour start, bearer code, data state and sim
 * slot. Each column splits the event with splitIntoHours and emits one value per interval. An
 * event spanning several intervals therefore gives several rows that differ only in date. Only the
 * date column reads the interval itself; the others repeat one value taken from the event.
 */
package com.v3d.equalcore.internal.timebasedmonitoring.dat.aggregation;

import com.v3d.equalcore.external.manager.result.data.EQCommonData;
import com.v3d.equalcore.external.manager.result.data.full.EQTbmDATData;
import com.v3d.equalcore.external.manager.result.data.full.EQTbmRATData;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.Dimension;
import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.model.input.TimeInterval;
import com.v3d.equalcore.internal.timebasedmonitoring.common.TbmDataSplitter;
import com.v3d.equalcore.internal.utils.EnumConverter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * A set of columns related to TBM DAT events
 * Static columns, with a default value (not nullable)
 *
 */
class DatTbmColumns extends TbmDataSplitter
{
    // Date truncated to the hour
    static final Dimension<Long> dateColumn = new Dimension<Long>("DATE", 0L)
    {
        @Override
        public List<Long> getValues(CubeEvent data)
        {
            // Uses the device's default time zone, so the truncation follows local hours.
            Calendar calendar = GregorianCalendar.getInstance();
            List<TimeInterval> intervals = splitIntoHours((EQCommonData) data);
            List<Long> dates = new ArrayList<>(intervals.size());

            for(TimeInterval i : intervals)
            {
                // Keeps the hour and zeroes the smaller fields; for example, a start at
                // 14:37:12.500 gives 14:00:00.000 on the same day. The single Calendar can be
                // reused because setTimeInMillis resets it on each pass.
                calendar.setTimeInMillis(i.getStartTimeInMillis());
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                dates.add(calendar.getTimeInMillis());
            }
            return dates;
        }

    };

    // Aggregated Bearer
    static final Dimension<Long> aggBearerColumn = new Dimension<Long>("AGGBEARER", 0L)
    {
        @Override
        public List<Long> getValues(CubeEvent data)
        {
            List<TimeInterval> intervals = splitIntoHours((EQCommonData) data);
            List<Long> codes = new ArrayList<>(intervals.size());

            for (TimeInterval ignored : intervals)
            {
                // EnumConverter turns the bearer radio into a numeric code so it fits the Long
                // column.
                codes.add((long) EnumConverter.NetworkGenerationConverter.generationToCode(((EQTbmDATData) data).getAggBearerRadio()));
            }
            return codes;
        }
    };

    // Aggregated Data State
    static final Dimension<Long> dataStateColumn = new Dimension<Long>("DATASTATE", 0L)
    {
        @Override
        public List<Long> getValues(CubeEvent event)
        {
            List<TimeInterval> intervals = splitIntoHours((EQCommonData) event);
            List<Long> codes = new ArrayList<>(intervals.size());

            for (TimeInterval ignored : intervals)
            {
                // Stores the event's data state, widened to long.
                codes.add((long) (((EQTbmDATData) event).getDataState()));
            }
            return codes;
        }
    };

    // Sim slot ID
    static final Dimension<Long> slotIdColumn = new Dimension<Long>("SLOT_ID", 0L)
    {
        @Override
        public List<Long> getValues(CubeEvent data)
        {
            List<TimeInterval> intervals = splitIntoHours((EQCommonData) data);
            List<Long> codes = new ArrayList<>(intervals.size());

            for (TimeInterval ignored : intervals)
            {
                // The store filters and deletes by this SLOT_ID value, so it decides which slot's
                // getKpis call reports the row.
                codes.add((long) ((EQTbmRATData) data).getSimSlotId());
            }
            return codes;
        }
    };
}
