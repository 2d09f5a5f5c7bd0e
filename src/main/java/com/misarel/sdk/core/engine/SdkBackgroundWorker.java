/*
 * Queues tasks for a single worker thread that runs them in the order they were added. The pool
 * has exactly one thread and an unbounded queue, so addTask never blocks or rejects, and a slow
 * task delays every task after it.
 */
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
        // Each task is wrapped so that an Exception it throws is logged and the next task still
        // runs; Errors are not caught.
        executor.execute(() -> {
            try {
                task.run();
            } catch (Exception e) {
                Logger.DIRECT.e(SdkBackgroundWorker.class, "Background task failed: " + e);
            }
        });
    }

    public static void removeTask(BackgroundTask task) {
        executor.getQueue().removeIf(queued -> queued == task);
    }
}
