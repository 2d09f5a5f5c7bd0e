package com.v3d.equalcore.internal.task;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.database2.TaskManagerDatabase;
import com.v3d.equalcore.internal.task.scheduler.BaseTrigger;
import com.v3d.equalcore.internal.task.scheduler.ExactAlarmIdleScheduler;
import com.v3d.equalcore.internal.task.scheduler.ExactAlarmScheduler;
import com.v3d.equalcore.internal.task.scheduler.InexactAlarmScheduler;
import com.v3d.equalcore.internal.task.scheduler.Trigger;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.sql.SQLException;

/**
 * Hands the stored schedule criteria to the platform triggers (alarms, jobs): each trigger is set
 * for the earliest criteria of its pair of trigger ids.
 */
public class TaskJobScheduler {

    private static final String TAG = "V3D-TASK-MANAGER";

    // In the order a new criteria takes the first applicable one: the inexact alarm takes any.
    private static final int[] TRIGGER_IDS = {
            BaseTrigger.JOB_SCHEDULER_NETWORK_INTERNET_ID,
            BaseTrigger.JOB_SCHEDULER_OFFLINE_ID,
            ExactAlarmIdleScheduler.EXACT_ALARM_IDLE,
            ExactAlarmScheduler.EXACT_ALARM_ID,
            InexactAlarmScheduler.INEXACT_ALARM_ID};

    @NonNull
    private final Context context;
    @NonNull
    private final TaskManagerDatabase taskStore;
    @NonNull
    private final PermissionChecker permissionChecker;

    public TaskJobScheduler(@NonNull Context context, @NonNull TaskManagerDatabase taskStore, @NonNull PermissionChecker permissionChecker) {
        this.context = context;
        this.taskStore = taskStore;
        this.permissionChecker = permissionChecker;
    }

    /**
     * Sets the trigger of the criteria for the earliest criteria stored for it. Without useAndroid
     * the criteria is only kept in the store, with the id of its trigger.
     */
    public void schedule(@NonNull ScheduleCriteria criteria, boolean useAndroid) {
        if (criteria.getTriggerId() == 0) {
            // A new criteria takes the first trigger that applies to it, and is stored with its id
            for (int triggerId : TRIGGER_IDS) {
                Trigger trigger = BaseTrigger.create(context, triggerId, permissionChecker);
                if (trigger != null && trigger.isApplicable(criteria)) {
                    criteria.setTriggerId(triggerId);
                    try {
                        taskStore.getDao(ScheduleCriteria.class).update(criteria);
                    } catch (SQLException e) {
                        EQLog.w(TAG, "Failed to update " + criteria + ": " + e.getMessage());
                    }
                    break;
                }
            }
        } else if (criteria.getTriggerId() != BaseTrigger.getBaseId(criteria.getTriggerId())) {
            // The runner's follow-up names the alternate job (3011): its row carries the base id
            // (3010), for the jobs of the pair to find it
            ScheduleCriteria stored = new ScheduleCriteria(criteria);
            stored.setTriggerId(BaseTrigger.getBaseId(criteria.getTriggerId()));
            try {
                taskStore.getDao(ScheduleCriteria.class).update(stored);
            } catch (SQLException e) {
                EQLog.w(TAG, "Failed to update " + criteria + ": " + e.getMessage());
            }
        }
        if (!useAndroid) {
            return;
        }
        Trigger trigger = BaseTrigger.create(context, BaseTrigger.getBaseId(criteria.getTriggerId()), permissionChecker);
        if (trigger == null) {
            EQLog.w(TAG, "No trigger for " + criteria);
            return;
        }
        ScheduleCriteria earliest = taskStore.findMoreRecentCriteria(criteria);
        earliest.setTriggerId(criteria.getTriggerId());
        if (trigger.isApplicable(earliest)) {
            trigger.schedule(earliest);
        }
    }

    /**
     * Stores the changed criteria and sets its trigger again.
     */
    public void commitCriteria(@NonNull ScheduleCriteria criteria) {
        try {
            taskStore.getDao(ScheduleCriteria.class).update(criteria);
        } catch (SQLException e) {
            EQLog.w(TAG, "Failed to update " + criteria + ": " + e.getMessage());
        }
        schedule(criteria, true);
    }

    /**
     * Sets the triggers that have nothing pending, e.g. after a reboot.
     */
    public void commitMissingJobs() {
        for (int triggerId : TRIGGER_IDS) {
            Trigger trigger = BaseTrigger.create(context, triggerId, permissionChecker);
            if (trigger != null && !trigger.isScheduled()) {
                commit(trigger);
            }
        }
    }

    /**
     * Sets every trigger again from the stored criteria.
     */
    public void rescheduleAll() {
        for (int triggerId : TRIGGER_IDS) {
            Trigger trigger = BaseTrigger.create(context, triggerId, permissionChecker);
            if (trigger != null) {
                trigger.cleanUp();
                commit(trigger);
            }
        }
    }

    /**
     * Cancels whatever the triggers have pending.
     */
    public void cleanUp() {
        for (int triggerId : TRIGGER_IDS) {
            Trigger trigger = BaseTrigger.create(context, triggerId, permissionChecker);
            if (trigger != null) {
                trigger.cleanUp();
            }
        }
    }

    private void commit(@NonNull Trigger trigger) {
        ScheduleCriteria earliest = earliest(taskStore.findFirstCriteria(trigger.getId()),
                taskStore.findFirstCriteria(BaseTrigger.getAlternateId(trigger.getId())));
        if (earliest != null && trigger.isApplicable(earliest)) {
            trigger.schedule(earliest);
        }
    }

    @Nullable
    private static ScheduleCriteria earliest(@Nullable ScheduleCriteria first, @Nullable ScheduleCriteria second) {
        if (first == null || (second != null && second.getStartTimestamp() < first.getStartTimestamp())) {
            return second;
        }
        return first;
    }
}
