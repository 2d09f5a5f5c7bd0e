/*
 * Defines the four dimension columns of the RAT cube table: date, network state, aggregated bearer
 * and SIM slot. Each column casts the cube event, splits it with splitIntoHours and emits one
 * value per interval. Every column in this group and the value columns in RatDurationColumns split
 * the same event the same way, so for one event they return lists of equal length.
 */
package com.v3d.equalcore.internal.timebasedmonitoring.rat.aggregation;

import com.v3d.equalcore.external.manager.result.data.EQCommonData;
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
 * Base dimension for RAT module
 */
class RatBaseColumns extends TbmDataSplitter {

    /** Column used to store date */
    static final Dimension DATE_COLUMN = new Dimension<Long>("DATE", 0L) {
        @Override
        public List<Long> getValues(CubeEvent cubeEvent) {
            // One Calendar is reused for every interval, because setTimeInMillis overwrites its
            // whole time on each pass; it uses the device's default time zone, so the hour is
            // truncated in local time.
            Calendar calendar = GregorianCalendar.getInstance();

            List<TimeInterval> intervals = splitIntoHours(((EQCommonData) cubeEvent));
            List<Long> values = new ArrayList<>(intervals.size());

            // Truncate to the start of the hour
            for (TimeInterval interval : intervals) {
                // Example: if the intervals start at 14:50:12.500 and 15:00:00.000 local time, the
                // values are the milliseconds for 14:00:00.000 and 15:00:00.000, so each slice is
                // keyed by the start of its hour.
                calendar.setTimeInMillis(interval.getStartTimeInMillis());
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                values.add(calendar.getTimeInMillis());
            }
            return values;
        }
    };

    /** Column used to store {@link EQTbmRATData#getNetstat()} */
    static final Dimension NETSTATE_COLUMN = new Dimension<Long>("NETSTATE", 0L) {
        @Override
        public List<Long> getValues(CubeEvent cubeEvent) {
            List<TimeInterval> intervals = splitIntoHours(((EQCommonData) cubeEvent));
            List<Long> values = new ArrayList<>(intervals.size());

            for (TimeInterval interval : intervals) {
                // The interval is used only to count; the same netstat is repeated once per slice
                // so that this list lines up with the DATE list.
                values.add(((EQTbmRATData)cubeEvent).getNetstat());
            }
            return values;
        }
    };

    /** Column used to store {@link EQTbmRATData#getAggBearerRadio()} **/
    static final Dimension AGGBEARER_COLUMN = new Dimension<Long>("AGGBEARER", 0L) {
        @Override
        public List<Long> getValues(CubeEvent cubeEvent) {
            List<TimeInterval> intervals = splitIntoHours(((EQCommonData) cubeEvent));
            List<Long> values = new ArrayList<>(intervals.size());

            for (TimeInterval interval : intervals) {
                // The bearer generation becomes a numeric code and is widened to long to fit the
                // Dimension<Long> type; it is repeated once per hour slice.
                values.add((long) EnumConverter.NetworkGenerationConverter.generationToCode(((EQTbmRATData)cubeEvent).getAggBearerRadio()));
            }
            return values;
        }
    };

    /** Column used to store slot id */
    static final Dimension SLOT_ID_COLUMN = new Dimension<Long>("SLOT_ID", 0L) {
        @Override
        public List<Long> getValues(CubeEvent cubeEvent) {
            List<TimeInterval> intervals = splitIntoHours(((EQCommonData) cubeEvent));
            List<Long> values = new ArrayList<>(intervals.size());

            for (TimeInterval interval : intervals) {
                // The slot id is widened to long and repeated for each slice; RatTbmTable filters
                // both its query and its delete on this SLOT_ID column.
                values.add((long) ((EQTbmRATData)cubeEvent).getSimSlotId());
            }
            return values;
        }
    };

}
