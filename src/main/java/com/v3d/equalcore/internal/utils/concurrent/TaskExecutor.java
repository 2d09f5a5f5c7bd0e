/*
 * Extends ThreadPoolExecutor with submission methods that wrap each task. An exception thrown by
 * the task is handed to a callback instead of being held only in the Future. The default
 * constructor gives a single-threaded pool that runs tasks one after another, and the alias
 * methods all share the same wrapper.
 */
package com.v3d.equalcore.internal.utils.concurrent;

import androidx.annotation.NonNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool whose tasks can report their failure to a callback.
 */
public class TaskExecutor extends ThreadPoolExecutor {

    /**
     * Told when a task ends with an exception.
     */
    public interface TaskCallback {
        void onError(Exception error);
    }

    /**
     * One thread, tasks run in their order.
     */
    public TaskExecutor() {
        // One core thread, one maximum thread and an unbounded queue, so tasks run strictly one at
        // a time in submission order.
        this(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    public TaskExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    @NonNull
    public Future<?> execute(@NonNull final Runnable task, @NonNull final TaskCallback callback) {
        // Wraps the task so that its exception reaches the callback. The returned Future then
        // completes normally even when the task failed.
        return super.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        });
    }

    @NonNull
    public Future<?> submit(@NonNull Runnable task, @NonNull TaskCallback callback) {
        // Same behaviour as execute, as are the two methods below.
        return execute(task, callback);
    }

    @NonNull
    public Future<?> executeWithCallback(@NonNull Runnable task, @NonNull TaskCallback callback) {
        return execute(task, callback);
    }

    @NonNull
    public Future<?> submitTask(@NonNull Runnable task, @NonNull TaskCallback callback) {
        return execute(task, callback);
    }
}
