package com.v3d.equalcore.service.connector;

import android.content.Context;

import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.service.connection.CallSession;
import com.v3d.equalcore.connection.ClientRegistry;
import com.v3d.equalcore.connection.SessionFactory;

import java.util.concurrent.Callable;

/**
 * Abstraction of a retrying call for a service
 */
public abstract class DatabaseCallExecutor extends ContextHolder {

    protected SessionFactory retryPolicy;

    private ClientRegistry monitoring;

    public DatabaseCallExecutor(Context context, SessionFactory retryPolicy, ClientRegistry monitoring) {

        super(context);

        this.retryPolicy = retryPolicy;
        this.monitoring = monitoring;
    }

    @Nullable
    /**
     * Runs a database call, reporting it to the monitoring and retrying it while the retry policy allows.
     *
     * @param manager the component name making the call
     * @param method the method name being called
     * @param callable a callable that calls the DB method to execute
     *
     * @return the result of the call, or null if it failed
     */
    @SuppressWarnings("unchecked")
    protected  <T> T execute(String manager, String method, Callable callable) {
        // Passes a null default, so a call that fails for good yields null.
        return executeWithDefault(manager, method, null, callable);
    }

    @Nullable
    /**
     * Runs a database call, reporting it to the monitoring and retrying it while the retry policy allows.
     *
     * @param manager the component name making the call
     * @param method the method name being called
     * @param defaultResult the value returned when the call fails
     * @param callable a callable that calls the DB method to execute
     *
     * @return the result of the call, or the default result if it failed
     */
    @SuppressWarnings("unchecked")
    protected  <T> T executeWithDefault(String manager, String method, @Nullable T defaultResult, Callable callable) {

        CallSession readMetric = monitoring.begin(manager, method);
        CallSession retryingMetric = retryPolicy.create(manager, method);
        try {

            // The cast is unchecked. A result of the wrong type throws ClassCastException at the
            // caller's assignment, not here.
            return (T) callable.call();
        } catch (Exception e) {
            // Only the manager, the method and the exception message are logged, with no stack
            // trace.
            EQLog.w("ORM-connector", "callDBMethod(Manager=" + manager + ", Method=" + method + ") :: error: " + e.getMessage());

            monitoring.fail(readMetric);

            if (retryPolicy.isAlive(retryingMetric)) {

                // Retries by recursion, keeping the same default for the final fallback.
                return executeWithDefault(manager, method, defaultResult, callable);
            }
        } finally {

            // Release the monitoring metric
            monitoring.end(readMetric);

            // Even if session is stopped, we must release it
            retryPolicy.release(retryingMetric);
        }

        // Reached only when the call threw and the retry policy no longer allows attempts.
        return defaultResult;
    }
}
