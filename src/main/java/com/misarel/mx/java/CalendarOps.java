/*
 * Formats a Calendar's time of day as zero-padded 24-hour strings, with each longer format built
 * on the shorter one, and creates a Calendar from epoch milliseconds.
 */
package com.misarel.mx.java;

import java.util.Calendar;
import java.util.Locale;

public final class CalendarOps {
    private CalendarOps() {}

    public static String toStringHhMm(Calendar _this) {
        // HOUR_OF_DAY is the 24-hour field, so 9:05 pm becomes "21:05".
        return CalendarOps.toStringTwoDigit(_this.get(Calendar.HOUR_OF_DAY)) + ":" + CalendarOps.toStringTwoDigit(_this.get(Calendar.MINUTE));
    }

    public static String toStringHhMmSs(Calendar _this) {
        return CalendarOps.toStringHhMm(_this) + ":" + CalendarOps.toStringTwoDigit(_this.get(Calendar.SECOND));
    }

    public static Calendar newInstanceFromMillis(long millisValue) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millisValue);
        return c;
    }

    @Deprecated
    private static String toStringTwoDigit(int value) { return String.format("%02d", value); }

    @Deprecated
    private static String toStringThreeDigit(int value) { return String.format("%03d", value); }

    public static String toStringHhMmSsMmm(Calendar _this) {
        // For example, 9:05:07 and 42 ms become "09:05:07.042".
        return CalendarOps.toStringHhMmSs(_this) + "." + CalendarOps.toStringThreeDigit(_this.get(Calendar.MILLISECOND));
    }

    public static String toStringHhMmSsWithDayOfWeek(Calendar _this) {
        // The weekday name is fixed to English whatever the default locale, e.g. "Monday,
        // 09:05:07".
        return _this.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH) + ", " + CalendarOps.toStringHhMmSs(_this);
    }
}
