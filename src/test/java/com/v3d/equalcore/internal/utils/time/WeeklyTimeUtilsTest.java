/*
 * Checks that nextWeekdayTimeMillis keeps today's period start on today even when that time has
 * passed. A later weekday must give a time in the future, and text that is not hours and minutes
 * must throw ParseException. ISO UTC formatting must keep afternoon hours in 24-hour form.
 */
package com.v3d.equalcore.internal.utils.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.v3d.equalcore.internal.utils.TimeUtils;

import org.junit.Test;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class WeeklyTimeUtilsTest {

    @Test
    public void todaysPeriodStaysTodayAndOtherDaysComeWithinAWeek() throws ParseException {
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.DAY_OF_WEEK);
        long midnight = WeeklyTimeUtils.nextWeekdayTimeMillis(today, "00:00");
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(midnight);
        assertEquals(now.get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
        // The period for today starts at its midnight, which is not after now, so a passed time is
        // not pushed to next week.
        assertTrue(midnight <= now.getTimeInMillis());

        // Calendar weekdays run from 1 (Sunday) to 7 (Saturday), so today % 7 + 1 wraps Saturday,
        // 7, to Sunday, 1.
        int tomorrow = today % 7 + 1;
        long next = WeeklyTimeUtils.nextWeekdayTimeMillis(tomorrow, "23:30");
        // Tomorrow at 23:30 lies less than 48 h after today's midnight, so a result a week away
        // fails this check.
        assertTrue(next > now.getTimeInMillis() && next - midnight < TimeUnit.DAYS.toMillis(2));
    }

    @Test(expected = ParseException.class)
    public void aTimeThatIsNotHoursAndMinutesIsRefused() throws ParseException {
        WeeklyTimeUtils.nextWeekdayTimeMillis(Calendar.MONDAY, "noon");
    }

    @Test
    public void anAfternoonTimeKeepsItsHourInTheIsoString() {
        // Fifteen hours after the epoch, formatted in UTC, must read 15:00, where a 12-hour
        // pattern would give 03:00.
        assertTrue(TimeUtils.formatIsoUtc(TimeUnit.HOURS.toMillis(15), Locale.US).startsWith("1970-01-01T15:00:00.000"));
    }
}
