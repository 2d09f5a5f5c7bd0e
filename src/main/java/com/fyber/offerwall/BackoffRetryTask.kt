/*
 * Wraps a Runnable in a RetryTask that uses a fixed schedule of backoff delays in seconds, and
 * serves as a RetryScheduler listener: a retry notice calls retry(), and a success notice runs the
 * supplied callback.
 */
package com.fyber.offerwall

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class BackoffRetryTask(
        task: Runnable,
        executorService: ScheduledExecutorService,
        val onSuccessCallback: () -> Unit
) : RetryTask(task, RetryTask.Backoff(backoffDelays, TimeUnit.SECONDS), executorService), RetryScheduler.RetryListener {

    override fun onRetry() = retry()

    override fun onSuccess() = onSuccessCallback()

    /**
     * The delays live in the companion because the superclass constructor call needs them before
     * any instance exists.
     */
    companion object {
        // retry delays, in seconds
        val backoffDelays = longArrayOf(10, 20, 40, 80, 160, 300)
    }
}
