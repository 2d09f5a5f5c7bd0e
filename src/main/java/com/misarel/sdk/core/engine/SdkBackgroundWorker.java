package com.misarel.sdk.core.engine;

import com.misarel.mx.java.Logger;
import com.misarel.sdk.api.BackgroundTask;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the SDK's background tasks one after another on its own thread. A task that is still
 * waiting can be taken back.
 */
public class SdkBackgroundWorker {
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());

    public static void addTask(BackgroundTask task) {
        executor.execute(new QueuedTask(task));
    }

    public static void removeTask(BackgroundTask task) {
        executor.getQueue().removeIf(queued -> ((QueuedTask) queued).task == task);
    }

    /**
     * What the queue holds for a task: it keeps the task, so removeTask can find it.
     */
    private static final class QueuedTask implements Runnable {
        final BackgroundTask task;

        QueuedTask(BackgroundTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            try {
                task.run();
            } catch (Exception e) {
                Logger.DIRECT.e(SdkBackgroundWorker.class, "Background task failed: " + e);
            }
        }
    }
}
