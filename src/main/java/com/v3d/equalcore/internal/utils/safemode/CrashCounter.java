/*
 * Counts crashes recorded by V3DACRA since local midnight a set number of days ago, for two
 * windows fixed at construction. The two queries differ only in their start date.
 */
package com.v3d.equalcore.internal.utils.safemode;

import androidx.annotation.NonNull;

import com.v3d.acra.V3DACRA;

import java.util.Calendar;
import java.util.Date;

class CrashCounter {
    private final int firstDaysBack;
    private final int secondDaysBack;

    CrashCounter(int firstDaysBack, int secondDaysBack) {
        this.firstDaysBack = firstDaysBack;
        this.secondDaysBack = secondDaysBack;
    }

    int countCrashesFirstWindow() {
        return V3DACRA.getCountCrashes(true, -1, getMidnightDaysAgo(firstDaysBack), null);
    }

    int countCrashesSecondWindow() {
        return V3DACRA.getCountCrashes(true, -1, getMidnightDaysAgo(secondDaysBack), null);
    }

    /**
     * For days = 7, the date moves back seven days and the time is zeroed in the default time
     * zone, so the window covers those seven whole days plus today so far.
     */
    @NonNull
    private Date getMidnightDaysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
