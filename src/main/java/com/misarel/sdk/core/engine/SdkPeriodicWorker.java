/*
 * Schedules one unique WorkManager job every 15 minutes, and on each run calls every periodic task
 * registered in this process. The tasks live in a static in-memory list, so a run in a fresh
 * process sees only the tasks registered since that process started. The copy-on-write list lets
 * tasks be added or removed while a run is iterating over it.
 */
package com.misarel.sdk.core.engine;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.misarel.mx.java.Logger;
import com.misarel.sdk.androidlib.env.SdkEnvironment;
import com.misarel.sdk.api.util.PeriodicTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * A WorkManager job that runs every registered periodic task every 15 minutes.
 */
public class SdkPeriodicWorker extends Worker {
    private static final List<PeriodicTask> tasks = new CopyOnWriteArrayList<>();

    public SdkPeriodicWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void start(SdkEnvironment environment) {
        // KEEP with a fixed unique name means that repeated start calls leave an existing schedule
        // as it is instead of restarting its period.
        WorkManager.getInstance(environment.getApplication()).enqueueUniquePeriodicWork(
                SdkPeriodicWorker.class.getCanonicalName(),
                ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(SdkPeriodicWorker.class, 15, TimeUnit.MINUTES).build());
    }

    public static void addPeriodicTask(PeriodicTask task) {
        tasks.add(task);
    }

    public static void removePeriodicTask(PeriodicTask task) {
        tasks.remove(task);
    }

    @NonNull
    @Override
    public Result doWork() {
        // A failing task is logged and the next one still runs, and the run always reports
        // success, so WorkManager does not retry it.
        for (PeriodicTask task : tasks) {
            try {
                task.call();
            } catch (Exception e) {
                Logger.DIRECT.e(SdkPeriodicWorker.class, "Periodic task failed: " + e);
            }
        }
        return Result.success();
    }
}
