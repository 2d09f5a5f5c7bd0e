/*
 * Process-wide entry point that owns one EndpointHub, turns its readiness into connection
 * callbacks and hands out manager proxies. init creates the single instance, and start asks the
 * hub to bind. When the hub reports ready, lifecycle callbacks are hooked onto the core endpoint.
 * Their events go through notifyCallbacks, which records the latest state and posts delivery to
 * the main thread. Callers register EQConnectionCallbacks with addCallback and fetch managers by
 * integer type with getManager, which builds them lazily from hub endpoints and rebuilds any that
 * became unavailable.
 */
package com.v3d.equalcore.connection;

import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQCoreLifecycleCallbacks;
import com.v3d.equalcore.external.bootstrap.EQConnectionCallbacks;
import com.v3d.equalcore.inpc.client.endpoint.CoreApiEndpoint;
import com.v3d.equalcore.inpc.client.manager.AgentInformationManagerProxy;
import com.v3d.equalcore.inpc.client.manager.AgentSettingsManagerProxy;
import com.v3d.equalcore.inpc.client.manager.AgreementManagerProxy;
import com.v3d.equalcore.inpc.client.manager.AlertingManagerProxy;
import com.v3d.equalcore.inpc.client.manager.DebugManagerProxy;
import com.v3d.equalcore.inpc.client.manager.DeviceInformationManagerProxy;
import com.v3d.equalcore.inpc.client.manager.InstantDataManagerProxy;
import com.v3d.equalcore.inpc.client.manager.MessageManagerProxy;
import com.v3d.equalcore.inpc.client.manager.OnClickManagerProxy;
import com.v3d.equalcore.inpc.client.manager.PermissionsManagerProxy;
import com.v3d.equalcore.inpc.client.manager.ResultManagerProxy;
import com.v3d.equalcore.inpc.client.manager.SurveyManagerProxy;
import com.v3d.equalcore.inpc.client.manager.TicketManagerProxy;
import com.v3d.equalcore.inpc.client.manager.UserPreferencesManagerProxy;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ServiceConnector implements EndpointHub.StateListener {
    /**
     * Guards both creation of the singleton and the check-then-bind in start.
     */
    private static final Object lock = new Object();

    @Nullable
    private static ServiceConnector instance;

    @NonNull
    private final HashMap<Integer, ConnectableManager> managers = new HashMap<>(10);

    /**
     * Used as a concurrent set: only the keys matter, and the value 1 just marks membership.
     */
    @NonNull
    private final ConcurrentHashMap<EQConnectionCallbacks, Integer> callbacks = new ConcurrentHashMap<>();

    /**
     * Bound to the main looper, so every queued callback is delivered on the main thread.
     */
    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Last state passed to notifyCallbacks. A value of 0 or below means connected and a positive
     * value is the reason handed to onDisconnected. It starts at -1, so addCallback reports
     * connected until a positive state arrives.
     */
    @NonNull
    private final AtomicInteger pendingState = new AtomicInteger(-1);

    @NonNull
    private final EndpointHub hub;

    private ServiceConnector(@NonNull Context context, boolean foreground, @Nullable Notification notification) {
        hub = new EndpointHub(context, foreground, notification, this);
    }

    /**
     * Maps a type code to a new proxy, replacing any previous entry. Some proxies wrap the whole
     * hub, others one or two endpoints. An unlisted code stores nothing, so getManager then
     * returns null.
     */
    private void createManager(int type) {
        synchronized (managers) {
            switch (type) {
                case 1200:
                    managers.put(type, new AlertingManagerProxy(hub));
                    return;
                case 1250:
                    managers.put(type, new AgreementManagerProxy(hub));
                    return;
                case 1300:
                    managers.put(type, new DeviceInformationManagerProxy(hub));
                    return;
                case 100:
                    managers.put(type, new AgentInformationManagerProxy(hub.getAgentInfoEndpoint()));
                    return;
                case 200:
                    managers.put(type, new DebugManagerProxy(hub.getDebugEndpoint()));
                    return;
                case 300:
                    managers.put(type, new UserPreferencesManagerProxy(hub.getPreferencesEndpoint()));
                    return;
                case 400:
                    managers.put(type, new AgentSettingsManagerProxy(hub.getAgentSettingsEndpoint()));
                    return;
                case 500:
                    managers.put(type, new MessageManagerProxy(hub.getMessageDatabaseEndpoint(), hub.getMessageEndpoint()));
                    return;
                case 600:
                    managers.put(type, new ResultManagerProxy(hub.getResultManagerEndpoint(), hub.getResultDatabaseEndpoint()));
                    return;
                case 700:
                    managers.put(type, new SurveyManagerProxy(hub.getSurveyEndpoint()));
                    return;
                case 800:
                    managers.put(type, new TicketManagerProxy(hub.getTicketEndpoint()));
                    return;
                case 900:
                    managers.put(type, new OnClickManagerProxy(hub.getOnClickManagerEndpoint()));
                    return;
                case 1000:
                    managers.put(type, new PermissionsManagerProxy(hub.getPermissionManagerEndpoint()));
                    return;
                case 1100:
                    managers.put(type, new InstantDataManagerProxy(hub));
                    return;
                default:
            }
        }
    }

    public static ServiceConnector getInstance() {
        // Null until init has run.
        return instance;
    }

    public void start() {
        synchronized (lock) {
            // Binds only when some listed endpoint is unavailable; once all fifteen are available,
            // start does nothing.
            if (!hub.allAvailable()) {
                hub.start();
            }
        }
    }

    public static void init(@NonNull Context context, boolean foreground, @Nullable Notification notification) {
        synchronized (lock) {
            // Only the first call builds the instance; context, flag and notification from later
            // calls are ignored.
            if (instance == null)
                instance = new ServiceConnector(context, foreground, notification);
        }
    }

    private void alertCallbacks(int state) {
        EQLog.v("OREO", "post alertCallbacks()");
        // Each waiting callback is removed from the set and called once, so a callback must
        // be added again to hear the next change.
        if (state > 0) {
            for (EQConnectionCallbacks callback : callbacks.keySet()) {
                if (callbacks.remove(callback) != null) {
                    callback.onDisconnected(state);
                }
            }
        } else {
            for (EQConnectionCallbacks callback : callbacks.keySet()) {
                if (callbacks.remove(callback) != null) {
                    callback.onConnected();
                }
            }
        }
    }

    private void notifyCallbacks(int state) {
        EQLog.v("OREO", "alertCallbacks()");
        // Set before posting so addCallback reads the new state at once, even before the main
        // thread runs alertCallbacks.
        pendingState.set(state);
        // Delivery is deferred to the main thread, so callers of notifyCallbacks never run the
        // callbacks themselves.
        handler.post(() -> alertCallbacks(state));
    }

    public void addCallback(EQConnectionCallbacks callback) {
        EQLog.v("OREO", "addCallback()");
        EQLog.v("OREO", "isConnected(" + isConnected() + ")");
        // A connected caller is answered at once on the calling thread, using the last recorded
        // state. If safe mode has set state 3 while the core status is still 2, 3 or 4, the
        // callback gets onDisconnected(3). Otherwise the callback waits in the set until the next
        // notifyCallbacks.
        if (isConnected()) {
            if (pendingState.get() > 0) {
                callback.onDisconnected(pendingState.get());
            } else {
                callback.onConnected();
            }
        } else {
            EQLog.v("OREO", "putWaitingCallBacks()");
            callbacks.put(callback, 1);
        }
    }

    public ConnectableManager getManager(int type) {
        synchronized (managers) {
            ConnectableManager manager = managers.get(type);
            // A manager is rebuilt when it is absent or reports itself unavailable, so a proxy
            // created before a reconnect is replaced on the next request. The nested lock in
            // createManager is the same monitor and re-enters.
            if (manager == null || !manager.isAvailable()) {
                createManager(type);
            }
            return managers.get(type);
        }
    }

    public CoreApiEndpoint getCoreEndpoint() {
        return hub.getCoreEndpoint();
    }

    @Override
    public void onReady(@NonNull EndpointHub hub) {
        // CORE SERVICE IS ALWAYS FIRST
        CoreApiEndpoint core = hub.getCoreEndpoint();

        // Readiness is not announced here; callbacks hear about it only after the core reports
        // initialized through these lifecycle hooks.
        core.setLifecycleCallbacks(new EQCoreLifecycleCallbacks() {
            @Override
            public void onInitialized() {
                // Passing -1 makes alertCallbacks call onConnected and makes addCallback answer
                // connected.
                notifyCallbacks(-1);
                if (core.getStatus().intValue() != 2) {
                    core.start();
                }
            }

            @Override
            public void onReleased() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onStartedSafeMode() {
                // Safe mode is reported to callbacks as a disconnect with reason 3.
                notifyCallbacks(3);
            }

            @Override
            public void onStopped(int reason) {
                // A positive reason reaches callbacks through onDisconnected with that same value.
                notifyCallbacks(reason);
            }
        });
    }

    @Override
    public void onFailed(@NonNull EndpointHub hub, int reason) {
        // Notifies first, then binds again. The retry goes through bindAll, which skips a pass
        // started while one is already running.
        notifyCallbacks(reason);
        this.hub.start();
    }

    public boolean isConnected() {
        CoreApiEndpoint endpoint = hub.getCoreEndpoint();
        // Requires the core endpoint to be available and its status to be 2, 3 or 4; any other
        // status counts as not connected.
        return endpoint.isAvailable() && (
                endpoint.getStatus().intValue() == 3
                        || endpoint.getStatus().intValue() == 2
                        || endpoint.getStatus().intValue() == 4);
    }
}
