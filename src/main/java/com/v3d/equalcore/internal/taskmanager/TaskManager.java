/*
 * Coordinates the task pipeline. It builds task configurations from kernel configurations, stores
 * and schedules them through TaskInjector, and runs the tasks of a given job id through a
 * TaskRunner. The constructor wires one shared TaskManagerDatabase into the injector, reader and
 * job scheduler, then registers itself as an observer of the KernelManager. Every configuration
 * change therefore arrives in update, which deletes this mode's tasks and then either rebuilds
 * them or clears everything. runAsync does nothing until setTaskFactory has created the runner,
 * and refresh detaches the observer and quits the runner thread.
 */
package com.v3d.equalcore.internal.taskmanager;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.kernel.KernelMode;
import com.v3d.equalcore.internal.kernel.handler.KernelHandler;
import com.v3d.equalcore.internal.config.KernelConfiguration;
import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.config.guard.GuardEngine;
import com.v3d.equalcore.internal.scenario.criteria.ClusterStatusCriteria;
import com.v3d.equalcore.internal.observer.ResultHolder;
import com.v3d.equalcore.internal.manager.Refreshable;
import com.v3d.equalcore.internal.database2.TaskManagerDatabase;
import com.v3d.equalcore.internal.task.ScheduleCriteria;
import com.v3d.equalcore.internal.task.Task;
import com.v3d.equalcore.internal.task.TaskJobScheduler;
import com.v3d.equalcore.internal.scheduling.criteria.CriteriaFactory;
import com.v3d.equalcore.internal.scheduling.mapper.MeasureTaskConverter;
import com.v3d.equalcore.internal.mapping.TaskMapperFactory;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.sql.SQLException;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class TaskManager implements Observer, Refreshable {

    // Builds the task configurations from a kernel configuration
    @NonNull
    private final TaskListBuilder listBuilder;

    // Object that inject a new task into the database and update the task scheduler
    @NonNull
    private TaskInjector injector;

    @NonNull
    private final TaskManagerDatabase taskStore;

    /**
     * Kept so refresh can unregister this observer.
     */
    private KernelManager configurationObservable;

    @NonNull
    private GuardEngine configuration;

    /**
     * Null until setTaskFactory runs; each use in this class checks for null first.
     */
    private
    @Nullable
    TaskRunner runner;

    // Android Context
    @NonNull
    private final Context context;

    @NonNull
    private final KernelMode kernelMode;

    // Handler on which runner requests are posted
    @NonNull
    private KernelHandler handler;

    // Task factory
    @NonNull
    private TaskFactory taskFactory;

    @NonNull
    private final TaskJobScheduler scheduler;

    // Reads tasks from the database
    @NonNull
    private final TaskReader reader;

    @NonNull
    private final TaskMapperFactory configurations;

    @NonNull
    private final CriteriaFactory configurationLoader;

    /**
     * Handle Android Jobs :
     * - Fetch a task to be executed when job is fired
     * - Inject new tasks to the store, in order to be performed after their scenario match
     * - Offer a mean to cancel all tasks.
     *
     * @param taskStore mapping Database object
     * @param context   Android context
     */
    public TaskManager(@NonNull TaskManagerDatabase taskStore,
                       @NonNull Context context,
                       @NonNull SchedulerSingleton environment,
                       @NonNull KernelManager observable,
                       @NonNull PermissionChecker permissionChecker,
                       @NonNull KernelMode kernelMode,
                       @NonNull KernelHandler handler) {
        this.taskStore = taskStore;
        this.context = context;
        this.kernelMode = kernelMode;
        this.handler = handler;
        this.taskFactory = new TaskFactory();
        this.listBuilder = new TaskListBuilder();
        // The scheduler, injector and reader all receive the same taskStore instance.
        this.scheduler = new TaskJobScheduler(context, taskStore, permissionChecker);
        this.injector = new TaskInjector(this.taskStore, this.taskFactory, this.scheduler);
        this.reader = new TaskReader(this.taskStore);
        this.configurations = new TaskMapperFactory();
        this.configurationLoader = new CriteriaFactory(configurations);
        this.configurationObservable = observable;
        this.configuration = observable.getHelper();
        // Registered last, after every field is set, because update uses injector and listBuilder.
        observable.addObserver(this);
    }

    public void stopInjection() {
        // Wipes every table, not only this mode's tasks, and cancels no Android jobs; clearAll
        // pairs it with cancelAll.
        taskStore.clearAllTables();
    }

    public void stopRunner() {
        if (null != runner) {
            runner.stop();
        }
    }

    // Stop observing configuration changes and quit the runner thread
    @Override
    public void refresh() {
        // After this, no configuration change reaches update. quit ends the runner's looper
        // thread, but the runner reference is kept.
        configurationObservable.deleteObserver(this);
        if (null != runner) {
            runner.quit();
        }
    }

    // Clear database and reset the TaskManager to handle a new configuration
    @Override
    public void update(Observable observable, Object object) {
        EQLog.w("V3D-TASK-MANAGER" , "update received " + object);
        // Delete all tasks related to the current mode
        try {
            // Runs on every notification before the payload is inspected, so even a
            // non-ResultHolder argument empties this mode's tasks. A failed delete is logged and
            // processing continues.
            int entriesDeleted = taskStore.deleteTasksByMode(kernelMode == KernelMode.FULL ? null : kernelMode);
            EQLog.i("V3D-TASK-MANAGER", "Did delete " + entriesDeleted + "tasks from DB");
        } catch (SQLException e) {
            EQLog.w("V3D-TASK-MANAGER" , e.getLocalizedMessage());
        }


        if (object instanceof ResultHolder) {
            ResultHolder configurationObject = (ResultHolder) object;
            // Rank 4 stops the runner and clears all tables and jobs instead of rebuilding. Any
            // other rank rebuilds with isBooting false, so the injector ends with rescheduleAll.
            if (4 != configurationObject.getRank()) {
                // Rebuild the list of tasks to inject
                injector.injectConfigurations(listBuilder.buildTaskConfigurations(configurationObject.getSource()), false);
            } else {
                if (null != runner) {
                    runner.stop();
                }

                clearAll();
            }
        }
    }

    // Initialize task manager and process pending tasks
    public void setTaskFactory(@NonNull com.v3d.equalcore.internal.scheduling.TaskFactory executableFactory) {
        // runAsync has no effect until this has run. The runner shares the injector, reader and
        // store with this manager.
        runner = new TaskRunner(reader, injector, configurationLoader, executableFactory, taskFactory, taskStore, configuration);

        // Display existing task if SDK allows it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (null != jobScheduler) {
                List<JobInfo> jobs = jobScheduler.getAllPendingJobs();
                for (JobInfo job : jobs) {
                    EQLog.v("V3D-TASK-MANAGER", "Initialize TaskManager , Found Pending Job : " + job.getId() + " latency min = " + job.getMinLatencyMillis() + " latency max = " + job.getMaxExecutionDelayMillis() + " isPersisted? : " + job.isPersisted());
                }
            }
        }
    }

    public void startSafeMode(@NonNull KernelConfiguration kernelConfiguration) {
        // Delete current tasks
        EQLog.i("V3D-TASK-MANAGER", "startSafeMode()");
        // Empties every table, so only the update-configuration task below survives safe mode.
        stopInjection();

        ClusterStatusCriteria configurationEntry = (ClusterStatusCriteria) kernelConfiguration.getParameter("update_configuration_manager");
        if (configurationEntry != null) {
            Task updateTask = taskFactory.createTask(new MeasureTaskConverter().toMeasureTask(configurationEntry));
            if (null != updateTask) {
                EQLog.v("V3D-TASK-MANAGER", "add task");
                ScheduleCriteria updateTaskCriteria = updateTask.getScheduleBundle();
                if (null != updateTaskCriteria) {
                    // Latency is forced to 0 and the task is saved with forceUpdate true; it is
                    // scheduled through Android only in FULL mode.
                    updateTaskCriteria.setMinimumLatency(0L);
                    injector.injectTask(updateTask, kernelMode == KernelMode.FULL, true);
                }
            }
        }
    }

    public void injectConfiguration(@NonNull KernelConfiguration kernelConfiguration) {
        // Boot path: isBooting true makes the injector save with forceUpdate and end with
        // commitMissingJobs instead of rescheduleAll.
        injector.injectConfigurations(listBuilder.buildTaskConfigurations(kernelConfiguration), true);
    }

    public void runAsync(final int jobId, @Nullable final TaskRunner.ResultListener listener) {
        // runner is read when the posted runnable executes, not when runAsync is called; if it is
        // still null then, the listener is never called.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != runner) {
                    runner.runAsync(jobId, listener);
                }
            }
        });
    }

    public void clearAll() {
        EQLog.w("V3D-TASK-MANAGER" , "clear all");
        stopInjection();
        injector.cancelAll();
    }

    /**
     * Pushes the first criteria of a job to at least 900000 ms from now without ever moving it
     * earlier. Example: now = 1000000 with a stored start of 2500000 keeps 2500000, while a stored
     * start of 1200000 becomes 1900000. With no criteria, nothing changes.
     */
    public void delayCriteria(int jobId) {
        final long now = System.currentTimeMillis();
        final long latency = 900000L;
        final long then = now + latency;
        ScheduleCriteria criteria = taskStore.findFirstCriteria(jobId);
        if (null != criteria) {
            long startTime = criteria.getStartTimestamp();
            startTime = Math.max(then, startTime);
            criteria.setStartTimestamp(startTime);
            scheduler.commitCriteria(criteria);
        }
    }

}
