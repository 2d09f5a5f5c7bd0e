/*
 * Turns task configurations into stored Task rows and passes their schedule criteria to the job
 * scheduler. injectConfigurations builds a Task from each configuration with the TaskFactory,
 * saves it through injectTask without scheduling it, prunes orphan criteria, then either commits
 * missing jobs (boot) or reschedules everything. inject saves one task and schedules it at once.
 * The database and scheduler are the same instances the rest of the task manager uses.
 */
package com.v3d.equalcore.internal.taskmanager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.database2.TaskManagerDatabase;
import com.v3d.equalcore.internal.task.ScheduleCriteria;
import com.v3d.equalcore.internal.task.Task;
import com.v3d.equalcore.internal.task.TaskJobScheduler;
import com.v3d.equalcore.internal.scheduling.criteria.Criteria2;

import java.sql.SQLException;
import java.util.List;

import net.sqlcipher.database.SQLiteException;

class TaskInjector {

    @NonNull
    private final TaskManagerDatabase taskStore;

    @NonNull
    private TaskFactory factory;

    @NonNull
    private TaskJobScheduler scheduler;

    TaskInjector(@NonNull TaskManagerDatabase taskStore, @NonNull TaskFactory factory, @NonNull TaskJobScheduler scheduler) {
        this.taskStore = taskStore;
        this.scheduler = scheduler;
        this.factory = factory;
    }

    /**
     * A task without a schedule bundle is stored but never scheduled; useAndroid is forwarded
     * unchanged.
     */
    private void applyCriteria(@Nullable ScheduleCriteria scheduleBundle, boolean useAndroid) {
        if (null != scheduleBundle) {
            scheduler.schedule(scheduleBundle, useAndroid);
        }
    }

    /**
     * Configurations the factory turns into null are skipped without logging. Scheduling per task
     * is off here; the single commitMissingJobs or rescheduleAll call at the end does it instead.
     */
    void injectConfigurations(List<Criteria2> configurations, boolean isBooting) {
        for (Criteria2 taskConfiguration : configurations) {
            Task task = factory.createTask(taskConfiguration);
            if (null != task) {
                // isBooting is also passed as forceUpdate to saveTask.
                injectTask(task, false, isBooting);
            }
        }
        // Runs after every save of the batch and before the scheduler pass.
        taskStore.cleanOrphanCriteria();
        if (isBooting) {
            scheduler.commitMissingJobs();
        } else {
            scheduler.rescheduleAll();
        }
    }

    boolean inject(@NonNull Task task) {
        return injectTask(task, true, false);
    }

    /**
     * Criteria are applied only when saveTask returns exactly 1. Any other count still returns
     * true; only a database exception returns false.
     */
    boolean injectTask(@NonNull Task task, boolean shouldBeScheduled, boolean forceUpdate) {
        try {
            int result = taskStore.saveTask(task, forceUpdate);
            if (1 == result) {
                EQLog.v("TaskInjector", "created or updated Task : " + task);
                applyCriteria(task.getScheduleBundle(), shouldBeScheduled);
            }
            return true;
        } catch (SQLiteException | SQLException e) {
            EQLog.w("TaskInjector", "Failed to add Task for reason : " + e.getMessage());
        }
        return false;
    }

    public void cancelAll() {
        scheduler.cleanUp();
    }
}
