/*
 * Shared base for the alarm-backed triggers. Each subclass passes its own intent action and
 * trigger id, and those two values build the broadcast PendingIntent aimed at
 * SchedulerAlarmReceiver. Because the same action and request code yield a matching PendingIntent
 * every time, cleanUp can cancel whatever alarm an earlier schedule call set before the subclass
 * arms a new one.
 */
package com.v3d.equalcore.internal.task.scheduler;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.compat.PendingIntentCompat;
import com.v3d.equalcore.internal.task.trigger.utils.SchedulerAlarmReceiver;
import com.v3d.equalcore.internal.utils.AlarmHelper;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

abstract class AlarmScheduler extends BaseTrigger {

    @NonNull
    final AlarmHelper alarmHelper;
    @NonNull
    private final String action;
    /**
     * Serves both as the id reported to TaskManager and as the PendingIntent request code, so each
     * alarm trigger keeps a separate alarm slot.
     */
    private final int triggerId;

    AlarmScheduler(@NonNull Context context, @NonNull PermissionChecker settings, @NonNull AlarmHelper alarmHelper, @NonNull String action, int triggerId) {
        super(context, settings);
        this.alarmHelper = alarmHelper;
        this.action = action;
        this.triggerId = triggerId;
    }

    @Override
    public int getId() {
        return triggerId;
    }


    @Override
    public void cleanUp(){
        EQLog.v(TAG, "cleanUp");
        // Rebuilt with the same action and id used when scheduling, so the cancel hits the alarm
        // set earlier by this trigger.
        final PendingIntent pendingIntent =  getPendingIntent();
        alarmHelper.cancelAlarm(pendingIntent, context);
    }

    @Nullable
    protected PendingIntent getPendingIntent(){
        final Intent intent  = new Intent(context, SchedulerAlarmReceiver.class);
        intent.setAction(action);
        return PendingIntentCompat.getBroadcast(context, triggerId, intent, 0);
    }
}
