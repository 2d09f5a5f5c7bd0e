/*
 * Schedules and cancels exact alarms through the system AlarmManager and converts wall-clock times
 * to the elapsed-realtime clock that those alarms use. One shared instance serves every caller.
 * Each call looks up the alarm service again, and when the service is missing it does nothing
 * rather than fail.
 */
package com.v3d.equalcore.internal.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import androidx.annotation.NonNull;

/**
 * Sets and cancels the alarms of the task scheduler, on the elapsed-realtime clock.
 */
public class AlarmHelper {

    /**
     * Created eagerly with the class, so getInstance never returns null.
     */
    private static final AlarmHelper INSTANCE = new AlarmHelper();

    @NonNull
    public static AlarmHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Exact alarms need the user's grant from Android 12 on.
     */
    public static boolean canScheduleExactAlarms(@NonNull Context context) {
        // The grant check exists only from API 31 (S), so older versions always report that exact
        // alarms are allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true;
        }
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        return manager != null && manager.canScheduleExactAlarms();
    }

    public long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * @return the elapsed-realtime time of a wall-clock time
     */
    public long toElapsedTime(long timestamp) {
        // Shifts the current elapsed time by the distance to the timestamp. For example, a
        // timestamp 5000 ms ahead with elapsedRealtime at 100000 gives 105000. A past timestamp
        // gives a value below now.
        return elapsedRealtime() + (timestamp - System.currentTimeMillis());
    }

    public void setAlarm(int type, long time, @NonNull PendingIntent operation, @NonNull Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager != null) {
            // The type decides the clock and whether the device wakes, so callers pass an
            // elapsed-realtime type to match toElapsedTime.
            manager.setExact(type, time, operation);
        }
    }

    public void setAlarmWhileIdle(int type, long time, @NonNull PendingIntent operation, @NonNull Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager != null) {
            // Unlike setExact, this alarm may also fire while the device is in Doze idle.
            manager.setExactAndAllowWhileIdle(type, time, operation);
        }
    }

    public void cancelAlarm(@NonNull PendingIntent operation, @NonNull Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager != null) {
            // Cancels every alarm whose PendingIntent matches this one.
            manager.cancel(operation);
        }
    }
}
