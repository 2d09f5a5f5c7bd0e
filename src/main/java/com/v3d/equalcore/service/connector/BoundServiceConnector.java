package com.v3d.equalcore.service.connector;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.inpc.server.EQualOneService;
import com.v3d.equalcore.service.connection.CallSession;
import com.v3d.equalcore.connection.ClientRegistry;
import com.v3d.equalcore.connection.SessionFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A {@link ServiceConnection} abstraction that simplifies usage by :
 * <ul><li>Tracking connection state</li>
 * <li>Emitting a callback on connection events</li>
 * <li>Providing utility features, like <em>retry mechanism</em> which handles failure</li>
 * </ul>
 *
 * Note that {@link #bind} must be called to connect.
 * <ul><li>{@link #onServiceConnected} initializes the connection before calling the receiver.</li>
 * <li>{@link #onServiceDisconnected} invalidates the connection.</li></ul>
 */
public abstract class BoundServiceConnector extends ContextHolder implements KpiSample, ServiceConnection {

    /**
     *  List of possible status
     */
    private final static int STATUS_NONE = 0;
    /**
     * Status moves NONE to BINDING in bind, BINDING to BOUND on connect (or back to NONE when the
     * bind is refused), and BOUND to NONE on disconnect. Each move is a compareAndSet, so only one
     * caller wins a transition.
     */
    private final static int STATUS_BINDING = 1;
    private final static int STATUS_BOUND = 2;

    /** INSTANCE STATES */
    @NonNull
    private final AtomicInteger status = new AtomicInteger(STATUS_NONE);
    /**
     * Set when the service connects and cleared when it disconnects.
     */
    @Nullable
    private IBinder binder;

    /** DELEGATES **/
    /** Callback notified on connection events */
    @Nullable
    private ConnectorCallback connectorCallback;

    @NonNull
    protected final SessionFactory retryPolicy;
    @NonNull
    private final ClientRegistry monitoring;

    public BoundServiceConnector(@NonNull Context context,
                                 @NonNull SessionFactory retryPolicy,
                                 @NonNull ClientRegistry monitoring) {

        super(context);

        this.retryPolicy = retryPolicy;
        this.monitoring = monitoring;
    }

    /**
     * Start binding to the service.
     *
     * @param callback A callback to notify on connection events
     *
     */
    public void bind(@NonNull ConnectorCallback callback) {

        // Only a call made while status is NONE binds. Calls made while binding or bound are
        // ignored, along with their callback.
        if (status.compareAndSet(STATUS_NONE, STATUS_BINDING)) {

            this.connectorCallback = callback;

            Intent intent = new Intent(context, EQualOneService.class);
            // The action is what tells connectors apart, since all of them bind EQualOneService.
            intent.setAction(getServiceAction());

            try {

                // A false result means the bind was refused, so the callback gets onDisconnected
                // at once.
                if (!context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {

                    status.compareAndSet(STATUS_BINDING, STATUS_NONE);
                    this.connectorCallback.onDisconnected(this);
                }
            } catch (Exception e) {

                // A thrown exception is only logged, and the callback gets no event.
                status.compareAndSet(STATUS_BINDING, STATUS_NONE);
                EQLog.e(getClass().getSimpleName(), "Failed to bind. Error: " + e.getLocalizedMessage());
            }
        }
    }

    protected abstract void onServiceDisconnected();

    /*************************************
     *  Remote call logic
     ************************************/
    protected Object callRemoteMethod(String manager, String method, Callable callable) {
        // Passes a null default, so a call that fails for good returns null.
        return callRemoteMethod(manager, method, callable, null);
    }
    /*************************************
     * Simple getters and setters
     ************************************/

    /**
     * @return returns whether the connection is available.
     *
     * NOTE: Binder is set to {@code null} upon {@link #onServiceDisconnected}
     */
    public boolean isAvailable() {
        // Reads the field once so the null check and isBinderAlive use the same reference.
        IBinder currentBinder = this.binder;
        return currentBinder != null && currentBinder.isBinderAlive();
    }

    /*************************************
     * {@link ServiceConnection} logic
     ************************************/

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {

        // A connection counts only if a bind is in progress. The binder is stored before
        // receiveBinder and the callback run, so isAvailable is already true inside them.
        if (status.compareAndSet(STATUS_BINDING, STATUS_BOUND)) {

            // Bind
            this.binder = binder;

            // Connect operational bridge
            receiveBinder(binder);

            // We're bound, notify
            ConnectorCallback callback = this.connectorCallback;
            if (callback != null) {

                callback.onConnected(this);
            }

        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

        // Only a bound connector tears down. The binder is cleared before the subclass hook and
        // the callback run, so isAvailable reads false inside them.
        if (status.compareAndSet(STATUS_BOUND, STATUS_NONE)) {

            // Invalidate binders
            binder = null;

            onServiceDisconnected();

            // Notify clients
            ConnectorCallback callback = this.connectorCallback;
            if (callback != null) {

                callback.onDisconnected(this);
            }
        }
    }

    /*************************************
     * Retrying logic
     ************************************/
    protected <T> T callRemoteMethod(String manager, String method, Callable<T> callable, T defaultValue) {

        // Every attempt, retries included, opens its own monitoring and retry sessions, and the
        // finally block releases both.
        CallSession readSession = monitoring.begin(manager, method);
        CallSession retryingSession = retryPolicy.create(manager, method);
        try {

            return callable.call();
        } catch (Exception e) {

            monitoring.fail(readSession);
            if (retryPolicy.isAlive(retryingSession)) {

                // Retries by recursion with the same callable. The result passes back up through
                // each attempt's finally block.
                return callRemoteMethod(manager, method, callable, defaultValue);
            } else {

                // Reached once the retry policy reports the session as no longer alive.
                return defaultValue;
            }
        } finally {

            // Release the monitoring metric
            monitoring.end(readSession);

            // Even if session is stopped, we must release it
            retryPolicy.release(retryingSession);
        }
    }
}
