package com.v3d.equalcore.internal.provider;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;
import com.v3d.equalcore.internal.provider.pending.PendingEvent;
import com.v3d.equalcore.internal.provider.pending.PendingEventRegistry;
import com.v3d.equalcore.inpc.server.BroadcastSender;
import com.v3d.equalcore.internal.utils.BundleBuilder;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Store KPIs with its provider and manages callbacks.
 */
class KpiProviderHost implements KpiProviderService.SnapshotCallback {

    private static final String TAG = "V3D-EQ-KPI-PROVIDER";

    /**
     * The broadcaster to send the new events info.
     */
    @NonNull
    private final BroadcastSender broadcaster;

    /**
     * The context.
     */
    @NonNull
    private final Context context;

    /**
     * The service used to fill new snapshots.
     */
    @NonNull
    private final KpiProviderService eventSource;

    /**
     * Snapshot of the last events.
     */
    @NonNull
    private final PendingEventRegistry kpiStore;

    /**
     * Mapping between events and provider names.
     * It is filled with the supported events of each added provider.
     */
    @NonNull
    private final ConcurrentHashMap<EQKpiEvents, String> providerNames = new ConcurrentHashMap<>();

    /**
     * Mapping between EQKpiEvents and the registered callback handlers.
     */
    @NonNull
    private final WeakHashMap<EQKpiEvents, ArrayList<KpiProviderHandler>> callbacksByEvent = new WeakHashMap<>();

    KpiProviderHost(@NonNull final Context context, @NonNull PendingEventRegistry kpiStore,
                    @NonNull BroadcastSender broadcaster, @NonNull final KpiProviderService eventSource) {
        this.context = context;
        this.kpiStore = kpiStore;
        this.broadcaster = broadcaster;
        this.eventSource = eventSource;
    }

    /**
     * Unregister a callback and unlink listeners.
     *
     * @param callback listener attached to this managed object.
     *
     * @return true if callback has been removed, otherwise no existing callback was found.
     */
    private boolean removeCallback(@NonNull KpiProviderCallback callback) {
        // Uses the same lock as createCallback, so a handler is never added and removed from an
        // event's list at the same time.
        synchronized (callbacksByEvent) {
            boolean removed = false;
            for (final EQKpiEvents event : callback.getEvents()) {
                final ArrayList<KpiProviderHandler> handlers = callbacksByEvent.get(event);
                if (handlers != null) {
                    final KpiProviderHandler handler = findCallback(handlers, callback);
                    if (handler != null) {
                        // The handler is cancelled before it leaves the list, so it stops
                        // delivering to the callback.
                        handler.cancel();
                        removed = handlers.remove(handler);
                    }
                }
            }
            return removed;
        }
    }

    /**
     * Feed the new available providers.
     *
     * @param newProviders map KPIs by names.
     */
    void addProviders(@NonNull final HashMap<String, KpiProvider<?>> newProviders) {
        for (Map.Entry<String, KpiProvider<?>> entry : newProviders.entrySet()) {
            addProvider(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Map each event supported by the provider to the provider name.
     *
     * @param providerName the provider name saved in a cache.
     * @param provider     the provider to add.
     */
    private void addProvider(@NonNull final String providerName, @NonNull final KpiProvider<?> provider) {
        final HashSet<EQKpiEvents> supportedEvents = provider.getSupportedEvents();
        // A provider that returns null supported events adds no mapping.
        if (supportedEvents != null) {
            for (EQKpiEvents event : supportedEvents) {
                // The first provider to claim an event keeps it and later claims are only logged.
                // The iteration order of addProviders' HashMap is unspecified, so which of two
                // competing providers wins is not fixed.
                if (!providerNames.containsKey(event)) {
                    providerNames.put(event, providerName);
                } else {
                    EQLog.w(TAG, "KpiProviderHost::addProvider() " + "event " + event + " already exist");
                }

            }
        }
    }

    /**
     * Add a callback in an array of corresponding event.
     *
     * @param callback to save.
     * @return the names of the providers of the callback's events.
     */
    @NonNull
    public ArrayList<String> registerCallback(@NonNull KpiProviderCallback callback, @NonNull Looper looper) {
        ArrayList<String> toReValue = new ArrayList<>();
        final HashSet<EQKpiEvents> events = callback.getEvents();

        // Every event is checked before any handler is created, so an unsupported event throws
        // without leaving part of the callback registered. An event may instead be served through
        // KpiProviderRegistry.eventProviders, which gives no provider name.
        for (EQKpiEvents event : events) {
            if (!providerNames.containsKey(event) && !KpiProviderRegistry.eventProviders.contains(event)) {
                throw new UnsupportedOperationException("[register callback] No provider found for the event:" + event);
            }
        }
        for (EQKpiEvents event : events) {
            final String providerName = providerNames.get(event);
            final KpiProviderHandler providerHandler = createCallback(event, callback, looper);
            // The handler is already in the list, and the last stored event, if any, is replayed
            // to it at once, marked as cached.
            sendCachedKpi(event, providerHandler);
            if (providerName != null) {
                toReValue.add(providerName);
            }
        }

        // Names may repeat when several events share one provider. Events without a named provider
        // add nothing.
        return toReValue;
    }

    /**
     * Send the last snapshot of the registered EQKpiEvent.
     * @param event KPI to be notified.
     * @param providerHandler handler linked to the callback.
     */
    private void sendCachedKpi(@NonNull final EQKpiEvents event, @NonNull final KpiProviderHandler providerHandler) {
        // This is null until an event of this type has gone through onSnapshot. In that case
        // nothing is replayed.
        final PendingEvent pendingEvent = kpiStore.getEvent(event);
        if (pendingEvent != null) {
            providerHandler.sendEvent(event, pendingEvent.getEvent(), true, pendingEvent.getTimestamp(), pendingEvent.getSnapshot());
        }
    }

    /**
     * Remove a callback from the arrays of its events.
     *
     * @param callback to remove.
     * @return the names of the providers of the callback's events.
     */
    @NonNull
    public ArrayList<String> unregisterCallback(@NonNull KpiProviderCallback callback) {
        ArrayList<String> toReValue = new ArrayList<>();
        final HashSet<EQKpiEvents> events = callback.getEvents();
        for (final EQKpiEvents event : events) {
            // Only events with a provider name are counted and returned. removeCallback covers all
            // of the callback's events, so calls after the first find nothing more to remove.
            if (providerNames.containsKey(event)) {
                final String providerName = providerNames.get(event);
                removeCallback(callback);
                toReValue.add(providerName);
            }
        }
        return toReValue;
    }

    /**
     * Add a callback in an array of corresponding event.
     *
     * @param event    KPI to save
     * @param callback additional object.
     */
    private KpiProviderHandler createCallback(@NonNull final EQKpiEvents event,
                                              @NonNull KpiProviderCallback callback, @NonNull Looper looper) {

        EQLog.v(TAG, "registerCallback(" + callback.getIdentifier() + ", " + event + ")");
        // Each call adds a new handler without checking for an existing one for the same callback.
        synchronized (callbacksByEvent) {
            ArrayList<KpiProviderHandler> callbacks = callbacksByEvent.get(event);
            if (callbacks == null) {
                callbacks = new ArrayList<>();
                callbacksByEvent.put(event, callbacks);
            }
            KpiProviderHandler providerHandler = new KpiProviderHandler(callback, looper);
            callbacks.add(providerHandler);
            return providerHandler;
        }
    }

    /**
     * Find if a callback already exist.
     *
     * @param list     of the current callbacks.
     * @param callback the new callback.
     * @return null if not exist.
     */
    @Nullable
    private KpiProviderHandler findCallback(@NonNull ArrayList<KpiProviderHandler> list, @NonNull KpiProviderCallback callback) {
        for (KpiProviderHandler c : list) {
            // Matches by identity, not equals().
            if (callback == c.getReference()) {
                return c;
            }
        }
        return null;
    }

    @Override
    public void onSnapshot(@NonNull final EQKpiEvents eqKpiEvent, @NonNull final EQKpiEventInterface eqKpiEventInterface, final long date, @Nullable EQSnapshotKpi snapshot) {
        EQLog.v(TAG, "send a new KpiPart: " + eqKpiEventInterface);

        // When the caller gives no snapshot, a new one is filled from eventSource so that stored
        // and delivered events always carry one.
        if (snapshot == null) {
            snapshot = new EQSnapshotKpi();
            EQKpiBuilder.getInstance().fillSnapshot(snapshot, eventSource);
        }

        final PendingEvent pendingEvent = new PendingEvent(eqKpiEventInterface, date, snapshot);

        // The event is stored before any notification, so a callback registering later gets it
        // through sendCachedKpi.
        kpiStore.putEvent(eqKpiEvent, pendingEvent);

        ArrayList<KpiProviderHandler> retainCallbacks = new ArrayList<>();
        ArrayList<KpiProviderHandler> all;
        synchronized (callbacksByEvent) {
        all = callbacksByEvent.get(eqKpiEvent);
        if (all != null) {
            Iterator<KpiProviderHandler> it = all.iterator();
            while (it.hasNext()) {
                KpiProviderHandler handler = it.next();
                KpiProviderCallback callback = handler.getReference();
                // Handlers whose callback returns null are pruned from the list during this pass.
                if (callback == null) {
                    // The callback is gone, drop its handler from the list
                    it.remove();
                } else {
                    retainCallbacks.add(handler);
                }
            }
        }
        }
        if (!retainCallbacks.isEmpty()) {
            EQLog.i(TAG, "send to " + retainCallbacks.size() + " service(s)");
            for (final KpiProviderHandler callback : retainCallbacks) {
                if (callback != null) {
                    EQLog.d(TAG, "Send information to the service : " + callback.getProviderId());
                    // Notify the client
                    callback.sendEvent(eqKpiEvent, eqKpiEventInterface, false, date, snapshot);
                } else {
                    EQLog.v(TAG, "Handler is null, can't be sent new event");
                }
            }
        }

        // Special cases: the result is also broadcast
        if (eqKpiEvent == EQKpiEvents.EVENT_APP_VOLUME
                || eqKpiEvent == EQKpiEvents.BATTERY_LEVEL_CHANGED
                || eqKpiEvent == EQKpiEvents.RADIO_NETSTAT_CHANGED) {
            Bundle bundle = new BundleBuilder()
                    .putSerializable("com.v3d.eqcore.equalone.EXTRA_RESULT", eqKpiEventInterface)
                    .getBundle();
            broadcaster.sendBroadcast(
                    context,
                    "com.v3d.equalone.ACTION_NEW_EVENT",
                    bundle);
        }
    }
}
