package com.v3d.equalcore.service.connector;

import android.content.Context;

import androidx.annotation.Nullable;

import com.v3d.equalcore.service.connection.CallSession;
import com.v3d.equalcore.connection.ClientRegistry;
import com.v3d.equalcore.connection.SessionFactory;

import java.util.concurrent.Callable;

public abstract class RetryingCallExecutor extends ContextHolder {

    protected SessionFactory retryPolicy;
    protected ClientRegistry monitoring;

    public RetryingCallExecutor(Context context,
                                SessionFactory retryPolicy,
                                ClientRegistry monitoring) {
        super(context);
        this.retryPolicy = retryPolicy;
        this.monitoring = monitoring;
    }

    /**
     * Returns null once a failed call may no longer be retried.
     */
    @Nullable

    /**
     * Runs a call, reporting it to the monitoring and retrying it while the retry policy allows.
     *
     * @param manager the component name making the call
     * @param method the method name being called
     * @param callable the call to execute
     * @return the result of the call, or null if it failed
     */
    protected  <T> T execute(String manager, String method, Callable<T> callable) {

        // Each attempt, including each retry, opens its own monitoring and retry sessions.
        CallSession readSession = monitoring.begin(manager, method);
        CallSession retryingSession = retryPolicy.create(manager, method);
        try {

            return callable.call();
        } catch (Exception e) {

            e.printStackTrace();

            monitoring.fail(readSession);
            if (retryPolicy.isAlive(retryingSession)) {

                // Retries by recursion. The inner attempt releases its sessions before this
                // attempt's finally block runs.
                return execute(manager, method, callable);
            }
        } finally {

            // Release the monitoring metric
            monitoring.end(readSession);

            // Even if session is stopped, we must release it
            retryPolicy.release(retryingSession);
        }

        // Reached only when the call threw and the retry policy stopped further attempts.
        return null;
    }

}
