/*
 * Exact alarm trigger for criteria that require an exact time. Its schedule cancels the alarm held
 * by its PendingIntent, converts the start timestamp to elapsed realtime, and arms an
 * ELAPSED_REALTIME_WAKEUP alarm through AlarmHelper.setAlarm. BaseTrigger.create builds it only
 * when AlarmHelper.canScheduleExactAlarms is true.
 */
package com.v3d.equalcore.internal.task.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.task.ScheduleCriteria;
import com.v3d.equalcore.internal.utils.AlarmHelper;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

public class ExactAlarmScheduler extends AlarmScheduler {

    public static final int EXACT_ALARM_ID = 4010;

    public static boolean isExactAlarmSupported(@NonNull Context context) {
        return AlarmHelper.canScheduleExactAlarms(context);
    }

    ExactAlarmScheduler(@NonNull Context context, @NonNull PermissionChecker settings, @NonNull AlarmHelper alarmHelper) {
        super(context, settings, alarmHelper, "com.v3d.equalone.TaskScheduler.exactAlarm", EXACT_ALARM_ID);
    }

    @Override
    public boolean schedule(ScheduleCriteria criteria) {
        EQLog.v(TAG, "Exact Alarm requested " + "(" + criteria + ")");
        // Cancels the previous alarm first, so a reschedule replaces the old time.
        cleanUp();
        final PendingIntent pendingIntent =  getPendingIntent();
        final long timeMillis = alarmHelper.toElapsedTime(criteria.getStartTimestamp());
        alarmHelper.setAlarm(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeMillis, pendingIntent, context);
        EQLog.d(TAG, "Expected alarm in " + (timeMillis - alarmHelper.elapsedRealtime()) + " ms");
        return true;
    }

    @Override
    public boolean isApplicable(ScheduleCriteria criteria) {
        // This accepts every exact-time criterion. Because the idle variant is tried first, this
        // trigger gets exact criteria that don't allow doze. It also gets all exact criteria when
        // the idle trigger wasn't created, for example below API 23.
        return criteria.isExactTimeRequired();
    }

}
