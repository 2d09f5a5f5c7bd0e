/*
 * Checks two time helpers that the time-based monitoring aggregation relies on. The first
 * truncates a sample timestamp to the start of its hour or day bucket, and a companion lookup
 * gives the matching date column type and maps a mode code to its enum. The second splits a
 * duration into interval slices whose values still add up to the whole.
 */
package com.v3d.equalcore.internal.timebasedmonitoring.common;

import static org.junit.Assert.assertEquals;

import com.v3d.equalcore.internal.cube.Column;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TimeZone;

public class TbmAggregationTest {

    /**
     * The tests only do time arithmetic and type lookups, and those run with the null first
     * argument given here.
     */
    private final TbmAggregationTable table = new TbmAggregationTable(null, "TbmTest", 7L);

    @Test
    public void samplesAreTruncatedToTheirHourOrDayPeriod() {
        // The sample is 14:37:12.500 in the default zone, so HOUR must give 14:00:00.000 and DAY
        // must give midnight of the same day.
        Calendar sample = new GregorianCalendar(2026, Calendar.MARCH, 4, 14, 37, 12);
        sample.set(Calendar.MILLISECOND, 500);

        // The expected calendars use the same default zone as the sample, so the assertions hold
        // whatever zone the test runs in.
        Calendar hour = new GregorianCalendar(2026, Calendar.MARCH, 4, 14, 0, 0);
        Calendar day = new GregorianCalendar(2026, Calendar.MARCH, 4, 0, 0, 0);
        assertEquals(hour.getTimeInMillis(), table.truncateTime(sample.getTimeInMillis(), TbmAggregationMode.HOUR));
        assertEquals(day.getTimeInMillis(), table.truncateTime(sample.getTimeInMillis(), TbmAggregationMode.DAY));
        assertEquals("DATETIME", table.getDateColumnType(TbmAggregationMode.HOUR));
        assertEquals("DATE", table.getDateColumnType(TbmAggregationMode.DAY));
        // Mode codes map 1 to DAY and 7 to HOUR.
        assertEquals(TbmAggregationMode.DAY, TbmAggregationMode.getTbmAggregationMode(1));
        assertEquals(TbmAggregationMode.HOUR, TbmAggregationMode.getTbmAggregationMode(7));
    }

    @Test
    public void aDurationIsSplitIntoSlicesThatAddUpToIt() {
        Calendar start = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // Clearing the calendar to the epoch first also zeroes MILLISECOND, which set(...) below
        // leaves untouched, so the start is exactly 10:59:30.000 UTC.
        start.setTimeInMillis(0);
        start.set(2026, Calendar.MARCH, 4, 10, 59, 30);
        // The expected values show that slices run in whole interval lengths from the start, not
        // from clock minute boundaries: 90 000 ms from 10:59:30 gives 60 000 ms keyed at the start
        // and the remaining 30 000 ms keyed one minute later.
        Map<Date, Long> slices = Column.splitByInterval(start.getTime(), 90_000L, Calendar.MINUTE);

        assertEquals(Long.valueOf(60_000L), slices.get(start.getTime()));
        assertEquals(Long.valueOf(30_000L), slices.get(new Date(start.getTimeInMillis() + 60_000L)));
        // Summing every value also catches an extra slice that the two key lookups above would not
        // see.
        long total = 0;
        for (long part : slices.values()) {
            total += part;
        }
        assertEquals(90_000L, total);
    }
}
