/*
 * Fallback alarm trigger: it is created on every device and accepts every criterion. It therefore
 * catches whatever no earlier trigger in TaskManager's order accepted, including exact-time
 * criteria when exact alarms can't be scheduled. Its schedule follows the same cancel, convert and
 * set sequence as the exact alarm, using its own action and id 4000.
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

public class InexactAlarmScheduler extends AlarmScheduler {

    public static final int INEXACT_ALARM_ID = 4000;

    InexactAlarmScheduler(@NonNull Context context, @NonNull PermissionChecker settings, @NonNull AlarmHelper alarmHelper) {
        super(context, settings, alarmHelper, "com.v3d.equalone.TaskScheduler.inexactAlarm", INEXACT_ALARM_ID);
    }

    @Override
    public boolean schedule(ScheduleCriteria criteria) {
        EQLog.v(TAG, "Inexact alarm requested " + "(" + criteria + ")");
        // Without this cancel, the broadcast from an earlier call could still be pending alongside
        // the new one.
        cleanUp();
        final PendingIntent pendingIntent =  getPendingIntent();
        final long timeMillis = alarmHelper.toElapsedTime(criteria.getStartTimestamp());
        alarmHelper.setAlarm(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeMillis, pendingIntent, context);
        EQLog.d(TAG, "Expected alarm in " + (criteria.getStartTimestamp() - System.currentTimeMillis()) + " ms");
        EQLog.d(TAG, "Expected alarm in " + (timeMillis - alarmHelper.elapsedRealtime()) + " ms");
        return true;
    }

    @Override
    public boolean isApplicable(ScheduleCriteria criteria) {
        // Because findTrigger returns the first match, this must stay last in initTriggers. Loaded
        // earlier, it would take every criterion.
        return true;
    }
}
