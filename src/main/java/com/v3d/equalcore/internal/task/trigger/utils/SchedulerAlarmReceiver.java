/*
 * Maps the action of an incoming alarm intent to a trigger id by its suffix. For each kernel mode
 * whose kernel is registered and has a task manager, it then starts an asynchronous run for that
 * trigger and for its alternate id. A missing or unknown action ends the broadcast before any
 * kernel is looked up.
 */
package com.v3d.equalcore.internal.task.trigger.utils;

import android.content.Context;
import android.content.Intent;

import com.v3d.equalcore.internal.SafeModeReceiver;
import com.v3d.equalcore.internal.kernel.KernelMode;
import com.v3d.equalcore.internal.kernel.core.Kernel;
import com.v3d.equalcore.internal.kernel.core.KernelRegistry;
import com.v3d.equalcore.internal.task.scheduler.BaseTrigger;
import com.v3d.equalcore.internal.task.scheduler.ExactAlarmIdleScheduler;
import com.v3d.equalcore.internal.task.scheduler.ExactAlarmScheduler;
import com.v3d.equalcore.internal.task.scheduler.InexactAlarmScheduler;
import com.v3d.equalcore.internal.taskmanager.TaskManager;

/**
 * Receives the task manager's alarms: the alarm's action names its trigger, and the kernels' task
 * managers run the tasks due for the trigger and its alternate id.
 */
public class SchedulerAlarmReceiver extends SafeModeReceiver {

    @Override
    public void onReceiveProtected(Context context, Intent intent) {
        int triggerId = toTriggerId(intent.getAction());
        // Any negative id is ignored, which covers the -1 that toTriggerId returns for a null or
        // unrecognised action.
        if (triggerId < 0) {
            return;
        }
        for (KernelMode mode : KernelMode.values()) {
            Kernel kernel = KernelRegistry.getInstance().getKernel(mode);
            TaskManager taskManager = kernel != null ? kernel.getCubeManager() : null;
            if (taskManager != null) {
                taskManager.runAsync(triggerId, null);
                // The alternate id is run too, with no listener, so the tasks due under either id
                // of the pair run from the same alarm.
                taskManager.runAsync(BaseTrigger.getAlternateId(triggerId), null);
            }
        }
    }

    /**
     * Matches on the suffix only, so the prefix of the action is ignored: "x.y.inexactAlarm" gives
     * INEXACT_ALARM_ID, and "x.y.other" gives -1.
     */
    private static int toTriggerId(String action) {
        if (action == null) {
            return -1;
        } else if (action.endsWith(".EXACT_ALARM_DOZE")) {
            return ExactAlarmIdleScheduler.EXACT_ALARM_IDLE;
        } else if (action.endsWith(".exactAlarm")) {
            return ExactAlarmScheduler.EXACT_ALARM_ID;
        } else if (action.endsWith(".inexactAlarm")) {
            return InexactAlarmScheduler.INEXACT_ALARM_ID;
        }
        return -1;
    }
}
