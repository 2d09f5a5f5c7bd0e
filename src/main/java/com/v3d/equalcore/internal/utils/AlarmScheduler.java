/*
 * Wraps the system AlarmManager and clock so that alarms are scheduled through one shared
 * instance. setAlarmWhileIdle tries the exact call that may fire in idle mode and falls back to
 * setAlarm, which in turn falls back to an inexact alarm when exact scheduling is unavailable.
 * toElapsedTime converts a wall-clock target into the elapsed-realtime base that those calls can
 * take.
 */
package com.v3d.equalcore.internal.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.v3d.android.library.logger.EQLog;

public class AlarmScheduler {

    private static AlarmScheduler instance = new AlarmScheduler();

    private AlarmScheduler() {

    }

    public static AlarmScheduler getInstance() {
        return instance;
    }

    public long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    @SuppressLint("MissingPermission")
    public void setAlarm(int type, long triggerAtMillis, @Nullable PendingIntent pendingIntent, Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager != null && pendingIntent != null) {
            // Exact delivery needs KitKat or later and, from Android S, the exact-alarm
            // permission; otherwise the plain set call lets the system defer the alarm.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && canScheduleExactAlarms(context)) {
                manager.setExact(type, triggerAtMillis, pendingIntent);
            } else {
                manager.set(type, triggerAtMillis, pendingIntent);
            }
        }
    }

    @SuppressLint("MissingPermission")
    public void setAlarmWhileIdle(int type, long triggerAtMillis, @Nullable PendingIntent pendingIntent, Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager != null && pendingIntent != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && canScheduleExactAlarms(context)) {
                manager.setExactAndAllowWhileIdle(type, triggerAtMillis, pendingIntent);
            } else {
                // The fallback still goes through setAlarm, so the alarm may be exact but not
                // allowed to fire while idle.
                setAlarm(type, triggerAtMillis, pendingIntent, context);
            }
        }
    }

    public static boolean canScheduleExactAlarms(@NonNull Context context) {
        // Below Android S no permission check is made, so this returns true on every older
        // version.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(context, Manifest.permission.SCHEDULE_EXACT_ALARM) == PackageManager.PERMISSION_GRANTED;
    }

    public void cancelAlarm(@Nullable PendingIntent pendingIntent, Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager != null && pendingIntent != null) {
            manager.cancel(pendingIntent);
        }
    }


    public long toElapsedTime(long utcDate) {
        // Shifts the target by its distance from now: a target 10,000 ms ahead, with
        // elapsedRealtime at 5,000, gives 15,000; a past target gives a value below the current
        // elapsed time.
        long alarm = utcDate - System.currentTimeMillis() + SystemClock.elapsedRealtime();
        EQLog.v("V3D-EQ-ALARM-UTIL", "next alarm will be launched in  = " + (alarm - SystemClock.elapsedRealtime()));
        return alarm;
    }
}
