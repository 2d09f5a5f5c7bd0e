/*
 * Exact alarm trigger that also fires while the device is idle in doze. Its schedule cancels the
 * previous alarm, converts the wall-clock start into the elapsed-realtime base, and arms an
 * ELAPSED_REALTIME_WAKEUP alarm through AlarmHelper.setAlarmWhileIdle. BaseTrigger.create builds
 * it only on API 23 or later and when AlarmHelper reports that exact alarms can be scheduled.
 */
package com.v3d.equalcore.internal.task.scheduler;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.task.ScheduleCriteria;
import com.v3d.equalcore.internal.utils.AlarmHelper;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

@TargetApi(23)
public class ExactAlarmIdleScheduler extends AlarmScheduler {

    public static final int EXACT_ALARM_IDLE = 4020;

    public static boolean isExactAlarmIdleSupported(@NonNull Context context) {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && AlarmHelper.canScheduleExactAlarms(context);
    }

    ExactAlarmIdleScheduler(@NonNull Context context, @NonNull PermissionChecker settings, @NonNull AlarmHelper alarmHelper) {
        super(context, settings, alarmHelper, "com.v3d.equalone.TaskScheduler.EXACT_ALARM_DOZE", EXACT_ALARM_IDLE);
    }

    @Override
    public boolean schedule(ScheduleCriteria criteria) {
        EQLog.d(TAG, "Exact Alarm with idle requested " + "(" + criteria + ")");
        // Drops any alarm set by an earlier call before the new time is armed.
        cleanUp();
        final PendingIntent pendingIntent =  getPendingIntent();
        // The start timestamp is a wall-clock time (the log below subtracts
        // System.currentTimeMillis from it). The alarm type counts elapsed realtime, hence the
        // conversion.
        final long timeMillis = alarmHelper.toElapsedTime(criteria.getStartTimestamp());
        alarmHelper.setAlarmWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeMillis, pendingIntent, context);
        // The two logs give the expected delay on each clock. If the conversion is consistent, the
        // two numbers should roughly agree.
        EQLog.d(TAG, "Expected alarm with idle in " + (criteria.getStartTimestamp() - System.currentTimeMillis()) + " ms");
        EQLog.d(TAG, "Expected alarm with idle in " + (timeMillis - alarmHelper.elapsedRealtime()) + " ms");
        return true;
    }

    @Override
    public boolean isApplicable(ScheduleCriteria criteria) {
        // TaskManager.findTrigger tries triggers in load order: network job, offline job, this
        // one, exact, inexact. An exact-time criterion that allows doze therefore lands here
        // before reaching ExactAlarmScheduler.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                criteria.isExactTimeRequired() &&
                criteria.isDozeAuthorized();
    }
}
