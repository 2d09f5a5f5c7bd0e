/*
 * Executes stored tasks for a fired job on its own looper thread. runAsync posts work that peeks
 * the task due for the job, rebuilds its Criteria2, creates a Task2 and executes it. The Task2
 * reports back through a TaskScheduler callback, which deletes the used criteria, stores the next
 * occurrence through the injector and then loops back to run the next due task for the same job,
 * until none is left or a run is interrupted. The stopped flag and currentExecutable are shared
 * between caller threads and the runner thread and are guarded by synchronizing on handler. stop
 * blocks further rescheduling and stops the running Task2.
 */
package com.v3d.equalcore.internal.taskmanager;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.config.guard.GuardEngine;
import com.v3d.equalcore.internal.database2.TaskManagerDatabase;
import com.v3d.equalcore.internal.task.ScheduleCriteria;
import com.v3d.equalcore.internal.task.Task;
import com.v3d.equalcore.internal.task.scheduler.BaseTrigger;
import com.v3d.equalcore.internal.scheduling.criteria.Criteria2;
import com.v3d.equalcore.internal.scheduling.criteria.CriteriaFactory;
import com.v3d.equalcore.internal.scheduling.Task2;
import com.v3d.equalcore.internal.scheduling.TaskScheduler;

import java.sql.SQLException;
import java.util.Date;

public class TaskRunner {

    private static final String TAG = "V3D-TASK-MANAGER";

    @NonNull
    private final TaskReader reader;
    @NonNull
    private final TaskInjector injector;
    @NonNull
    private final CriteriaFactory configurationLoader;
    @NonNull
    private final com.v3d.equalcore.internal.scheduling.TaskFactory executableFactory;
    @NonNull
    private final TaskFactory taskFactory;
    @NonNull
    private final TaskManagerDatabase taskStore;
    @NonNull
    private final GuardEngine networkState;
    @NonNull
    private final Handler handler;
    /**
     * Started in the constructor and ended only by quit.
     */
    private final HandlerThread looperThread;

    /**
     * Reset to false by each runAsync, so a stop affects work only until the next run request.
     */
    private boolean stopped = false;
    /**
     * Set on the runner thread by runExecutable and cleared by every callback under the handler
     * lock; stop reads it to stop the running task.
     */
    private Task2 currentExecutable;

    TaskRunner(@NonNull TaskReader reader,
               @NonNull TaskInjector injector,
               @NonNull CriteriaFactory configurationLoader,
               @NonNull com.v3d.equalcore.internal.scheduling.TaskFactory executableFactory,
               @NonNull TaskFactory taskFactory,
               @NonNull TaskManagerDatabase taskStore,
               @NonNull GuardEngine guardEngine) {
        this.reader = reader;
        this.injector = injector;
        this.configurationLoader = configurationLoader;
        this.executableFactory = executableFactory;
        this.taskFactory = taskFactory;
        this.taskStore = taskStore;
        this.networkState = guardEngine;
        // Each runner owns a dedicated thread, so posted runs execute one after another.
        looperThread = new HandlerThread("TASKS_RUNNER");
        looperThread.start();
        handler = new Handler(looperThread.getLooper());
    }

    public void stop() {
        // Holding the handler lock keeps stop from interleaving with a callback that clears
        // currentExecutable.
        synchronized (handler) {
            EQLog.d("V3D-TASK-MANAGER", "Stop TasksRunner");
            stopped = true;
            Task2 executable = currentExecutable;
            if (null != executable) {
                executable.stop();
            }
        }
    }

    public void runAsync(final int jobId, @Nullable final ResultListener listener) {
        synchronized (handler) {
            // Cleared before posting so a new request can resume after an earlier stop.
            stopped = false;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    EQLog.v(TAG, "Running for " + jobId);
                    EQLog.w(TAG, "All TaskConfiguration found: " + taskStore.describeTasks());

                    // The wrapper only forwards to the optional listener, so runConfiguration
                    // always receives a non-null one.
                    runConfiguration(jobId, false, new ResultListener() {
                        @Override
                        public void onSuccess(boolean eventuallySucceed) {
                            if (null != listener) {
                                listener.onSuccess(eventuallySucceed);
                            }
                        }

                        @Override
                        public void onFailure(boolean eventuallySucceed) {
                            if (null != listener) {
                                listener.onFailure(eventuallySucceed);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Builds the next task without results and moves a start time already in the past forward by
     * 900000 ms. Example: a start at 10:00 checked at 10:05 becomes 10:15, while a future start is
     * unchanged. Does nothing once stopped.
     */
    private void reschedule(@NonNull Criteria2 config, int triggerCount) {
        if (!stopped) {
            Task task = taskFactory.createTaskWithCriteria(config, null);
            if (null != task) {
                ScheduleCriteria scheduleBundle = task.getScheduleBundle();
                if (null != scheduleBundle) {
                    long startTimestamp = scheduleBundle.getStartTimestamp();

                    // Check if the updated startTimestamp could be in the past
                    if (startTimestamp < System.currentTimeMillis()) {
                        long startTimestampAfter15min = startTimestamp + 900000L;
                        scheduleBundle.setStartTimestamp(startTimestampAfter15min);
                    }

                    // The trigger id passed by the caller is stored whether or not the start was
                    // shifted.
                    scheduleBundle.setTriggerId(triggerCount);
                }

                storeTask(task);
            }
        } else {
            EQLog.d(TAG, "Won't reschedule " + config + " because of runner cancellation");
        }
    }

    @VisibleForTesting
    void runConfiguration(final int jobId, final boolean eventuallySucceed, @NonNull final ResultListener listener) {
        // Peeks with the current time on every pass, so each recursive call picks whatever task is
        // due at that moment.
        Criteria2 configuration = peekConfiguration(System.currentTimeMillis(), jobId);
        // Three gates: not stopped, a due configuration exists, and the guard engine's
        // allRulesStopped is true. Failing any of them ends the chain with the accumulated success
        // flag.
        if (!stopped && null != configuration && networkState.allRulesStopped()) {
            runExecutable(configuration, jobId, new RunCallback() {
                @Override
                public void onDone(boolean retryNeeded) {
                    listener.onSuccess(retryNeeded);
                }

                @Override
                public void onRetry(boolean newSuccess, boolean isInterrupted) {
                    // Success accumulates across the chain. Example: pass one completes and
                    // recurses with true; if pass two is interrupted, onFailure(true) is reported.
                    boolean succeeded = eventuallySucceed | newSuccess;
                    if (newSuccess && !isInterrupted) {
                        runConfiguration(jobId, true, listener);
                    } else {
                        listener.onFailure(succeeded);
                    }
                }
            });
        } else {
            listener.onFailure(eventuallySucceed);
        }

    }

    /**
     * triggerCount is the job id from runAsync; each callback converts it with
     * BaseTrigger.getAlternateId before rescheduling.
     */
    private void runExecutable(@NonNull final Criteria2 configuration, final int triggerCount, @NonNull final RunCallback callback) {
        EQLog.i(TAG, "Will run " + configuration);
        currentExecutable = executableFactory.createTask(configuration);

        final TaskScheduler schedulerCallback = new TaskScheduler() {

            @Override
            public void submit(@Nullable Task2 task) {
                synchronized (handler) {
                    currentExecutable = null;
                    EQLog.v(TAG, "onTaskDone : " + task);
                    storeCriteria(configuration.getScheduleCriteria());
                    rescheduleForTrigger(configuration, BaseTrigger.getAlternateId(triggerCount));
                    // Config done
                    callback.onRetry(true, false);
                }
            }

            @Override
            public void submit(@Nullable Task2 task, @Nullable ScheduleCriteria results) {
                synchronized (handler) {
                    currentExecutable = null;
                    EQLog.v(TAG, "onTaskDone : " + task + ", " + results);
                    submitWithRetry(task, results, true);
                }
            }

            @Override
            public void cancel(@Nullable Task2 task) {
                synchronized (handler) {
                    currentExecutable = null;
                    EQLog.v(TAG, "onTaskFailed : " + task);
                    storeCriteria(configuration.getScheduleCriteria());
                    TaskRunner.this.reschedule(configuration, BaseTrigger.getAlternateId(triggerCount));
                    callback.onRetry(true, false);

                }
            }

            @Override
            public void reschedule(@Nullable Task2 task) {
                synchronized (handler) {
                    currentExecutable = null;
                    EQLog.v(TAG, "onTaskInterrupted" + " from: " + task);
                    callback.onRetry(true, true);
                }
            }

            @Override
            public void submitWithRetry(@Nullable Task2 into, @Nullable ScheduleCriteria results, boolean retry) {
                synchronized (handler) {
                    currentExecutable = null;
                    EQLog.v(TAG, "onTaskDone : " + into + ", " + results + ", " + retry);
                    storeCriteria(configuration.getScheduleCriteria());
                    if (retry) {
                        rescheduleWithCriteria(configuration, results, BaseTrigger.getAlternateId(triggerCount));
                    }
                    // Config done
                    callback.onRetry(true, false);
                }
            }
        };

        // onDone fires before execution starts, so the listener's onSuccess reports a task being
        // launched, carrying isGpsBased rather than an outcome. With no executable, onRetry(false,
        // false) ends the chain.
        if (null != currentExecutable) {
            callback.onDone(configuration.isGpsBased());
            execute(currentExecutable, schedulerCallback);
        } else {
            callback.onDone(false);
            callback.onRetry(false, false);
        }
    }

    private void execute(@NonNull final Task2 executable, @NonNull final TaskScheduler callback) {
        Runnable job = new Runnable() {

            @Override
            public void run() {
                // Any exception from executeTask is routed to cancel, so the task is still
                // rescheduled.
                try {
                    executable.executeTask(callback);
                } catch (Exception e) {
                    EQLog.e(TAG, "Failed to execute task (" + e + ")");
                    callback.cancel(executable);
                }
            }
        };

        // Run directly when already on the runner thread
        Looper looper = Looper.myLooper();
        // Running inline keeps the callback on the same stack; from any other thread the job is
        // queued behind earlier posts.
        if (null != looper && looper.equals(looperThread.getLooper())) {
            job.run();
        } else {
            handler.post(job);
        }
    }

    private void rescheduleForTrigger(@NonNull Criteria2 configuration, int triggerCount) {
        rescheduleWithCriteria(configuration, null, triggerCount);
    }

    /**
     * Deletes the consumed criteria from the store; skipped once stopped, so a stopped runner
     * leaves them in place.
     */
    private void storeCriteria(@Nullable ScheduleCriteria criteria) {
        if (!stopped && null != criteria) {
            taskStore.deleteCriteria(criteria);
        }
    }

    /**
     * Non-null results go to createTaskWithCriteria; unlike reschedule, a start time in the past
     * is left as is.
     */
    private void rescheduleWithCriteria(@NonNull Criteria2 config, @Nullable ScheduleCriteria results, int triggerCount) {
        if (!stopped) {
            Task task = taskFactory.createTaskWithCriteria(config, results);
            if (null != task) {
                ScheduleCriteria criteria = task.getScheduleBundle();
                if (null != criteria) {
                    criteria.setTriggerId(triggerCount);
                }
                storeTask(task);
            }
        } else {
            EQLog.d(TAG, "Won't reschedule " + config + " because of runner cancellation");
        }
    }

    /**
     * Deletes any existing row for the task first, logging and ignoring SQLException, then injects
     * it, which saves it and schedules it through Android.
     */
    private void storeTask(@NonNull Task task) {
        try {
            taskStore.deleteTask(task);
        } catch (SQLException e) {
            EQLog.w(TAG, e.getMessage());
        }
        injector.inject(task);
    }

    @Nullable
    @VisibleForTesting
    Criteria2 peekConfiguration(long delay, int triggerId) {
        EQLog.d(TAG, "Ask to peek task for jobId " + triggerId + " for date " + new Date(delay));
        Task task = reader.peekTask(delay, BaseTrigger.getBaseId(triggerId));
        EQLog.v(TAG, "Found " + task + " for jobId " + triggerId);
        if (null != task) {
            ScheduleCriteria criteria = task.getScheduleBundle();
            if (null != criteria) {
                Criteria2 configuration = configurationLoader.create(task, criteria);
                EQLog.v(TAG, "Did found TaskConfiguration " + configuration);
                return configuration;
            }
        }
        EQLog.w(TAG, "No TaskConfiguration found: " + taskStore.describeTasks());
        return null;
    }

    void quit() {
        // quitSafely, available from API 18, lets messages already due finish; older versions quit
        // immediately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            looperThread.quitSafely();
        } else {
            looperThread.quit();
        }
    }

    /**
     * onSuccess may fire several times in one run, once per launched task; onFailure marks the end
     * of the chain.
     */
    public interface ResultListener {
        void onSuccess(boolean eventuallySucceed);

        void onFailure(boolean eventuallySucceed);
    }

    @VisibleForTesting
    interface RunCallback {
        void onDone(boolean gpsBased);

        void onRetry(boolean retry, boolean following);
    }

}
