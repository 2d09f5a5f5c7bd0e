/*
 * Computes the epoch milliseconds of a clock time on a chosen weekday, using the device's default
 * time zone and calendar. It is a single static method with no shared state; each call builds its
 * own formatter and calendars.
 */
package com.v3d.equalcore.internal.utils.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times of weekly periods.
 */
public final class WeeklyTimeUtils {

    private WeeklyTimeUtils() {
    }

    /**
     * The time of day "HH:mm" on the given weekday (Calendar.DAY_OF_WEEK) of this week, counted from
     * today: today's date when the weekday is today's, even if the time has passed, else the next
     * such day.
     *
     * @throws ParseException when the time is not "HH:mm"
     */
    public static long nextWeekdayTimeMillis(int weekday, String time) throws ParseException {
        // The parsed Date falls on the epoch day, and only its hour and minute are read below.
        Date parsed = new SimpleDateFormat("HH:mm", Locale.US).parse(time);
        Calendar hourMinute = Calendar.getInstance();
        hourMinute.setTime(parsed);
        Calendar calendar = Calendar.getInstance();
        // Days to move forward, from 0 to 6. Adding 7 before the modulo keeps the result
        // non-negative: for Monday (2) seen on a Friday (6) it gives (2 - 6 + 7) % 7 = 3.
        int daysAhead = (weekday - calendar.get(Calendar.DAY_OF_WEEK) + 7) % 7;
        calendar.add(Calendar.DAY_OF_YEAR, daysAhead);
        calendar.set(Calendar.HOUR_OF_DAY, hourMinute.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, hourMinute.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
