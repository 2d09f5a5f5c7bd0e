/*
 * Gives a Runnable a cancellation flag that its run() polls.
 */
package com.v3d.equalcore.internal.utils.concurrent;

/**
 * A task that can be cancelled: its run() checks isCancelled() between its steps.
 */
public abstract class AsyncTask2 implements Runnable {

    /**
     * Volatile, so a cancel() from another thread is seen by the running run(). Setting the flag
     * never stops the thread itself.
     */
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
