/*
 * Tracks the user's physical activity from activity-recognition services, publishes it as GLS
 * activity-change events and fills activity KPI parts with it. The constructor seeds latestPart
 * from the last stored GLS_ACTIVITY_CHANGE event, or an UNKNOWN part when there is none, and
 * registers postDetection as the detection callback. Each detection is posted to the handler's
 * looper, turned into a SUCCESS part, stored as latestPart and broadcast through notifyChange.
 * Collection starts when a part is claimed via isSupported or when items are added, and stops once
 * no parts and no items remain, or when forced by onDisable. The inherited running flag guards
 * both transitions.
 */
package com.v3d.equalcore.internal.provider.impl.locationservice.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.v3d.abstractgls.activity.AbstractActivityServices;
import com.v3d.abstractgls.activity.ActivityDetection;
import com.v3d.android.library.location.client.LocationClient;
import com.v3d.android.library.logger.EQLog;
import com.v3d.eps.ServicesAvailability;
import com.v3d.eps.activity.ActivityServicesExtended;
import com.v3d.equalcore.internal.criteria.BooleanCriteria;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.enums.EQActivityConnectionStatus;
import com.v3d.equalcore.internal.kpi.part.EQActivityKpiPart;
import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProvider;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.pending.PendingEvent;
import com.v3d.equalcore.internal.provider.pending.PendingEventRegistry;
import com.v3d.equalcore.internal.provider.events.EQGlsActivityChange;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;
import com.v3d.equalcore.internal.utils.EnumConverter;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.util.ArrayList;
import java.util.HashSet;

public class ActivityKpiProvider extends KpiProvider<BooleanCriteria> {

    private static final String LOG_TAG = "V3D-EQ-GLS";

    /**
     * Parts claimed through isSupported; each one is re-enriched on every notifyChange. Reads and
     * writes of the list are wrapped in synchronized blocks on the list itself.
     */
    private final ArrayList<EQActivityKpiPart> parts = new ArrayList<>();
    /**
     * Bound to the provider's looper, so every detection is handled on that looper whatever thread
     * the services call back on.
     */
    private final Handler handler;
    @NonNull
    private final AbstractActivityServices services;
    @NonNull
    private final PendingEventRegistry eventStore;
    /**
     * Last known activity state and the source of every enrichKpi merge; replaced by each
     * detection, or by a SCENARIO_DISABLED or NOT_AVAILABLE part in startCollect.
     */
    @NonNull
    private EQActivityKpiPart latestPart;

    /**
     * Returned by getRequiredPermissions2; startCollect checks the same permission string through
     * its own literal.
     */
    private static final String[] PERMISSIONS = {"com.google.android.gms.permission.ACTIVITY_RECOGNITION"};


    public ActivityKpiProvider(@NonNull Context context,
                               @NonNull BooleanCriteria criteria,
                               @NonNull KernelManager kernelManager,
                               @NonNull PermissionChecker permissionChecker,
                               @NonNull PendingEventRegistry eventStore,
                               @NonNull KpiProviderService.SnapshotCallback snapshotCallback,
                               @NonNull KpiProviderService kpiProviderService,
                               @NonNull LocationClient locationClient,
                               @NonNull Looper handlerLooper) {
        super(context, criteria, kernelManager, permissionChecker, kpiProviderService, locationClient, handlerLooper, snapshotCallback, 1);
        this.eventStore = eventStore;

        handler = new Handler(handlerLooper);
        // Must run after eventStore is assigned, because getImportance reads from it.
        latestPart = getImportance();
        this.services = new ActivityServicesExtended(context, this::postDetection);
    }

    /**
     * Null detections are dropped; otherwise the detected type is mapped to the EQ enum,
     * confidence and time are copied, and the status is forced to SUCCESS before the part becomes
     * latestPart.
     */
    private void publishDetection(ActivityDetection detection) {
        if(detection != null) {
            final EQActivityKpiPart part = new EQActivityKpiPart();
            part.setActivityType(EnumConverter.ActivityTypeConverter.toEQActivityType(detection.getActivityType()));
            part.setConfidence(detection.getConfidence());
            part.setTimestamp(detection.getTime());
            part.setActivityConnectionStatus(EQActivityConnectionStatus.SUCCESS);

            onActivityReceived(part);
        }
    }

    /**
     * Callback given to the activity services; it only queues publishDetection on the handler.
     */
    private void postDetection(ActivityDetection detection){
        handler.post(()-> this.publishDetection(detection));
    }

    /**
     * Duplicates are skipped using equals. The method always returns true, so isSupported accepts
     * every EQActivityKpiPart, and startCollect is called even for a part already held.
     */
    private boolean addPart(EQActivityKpiPart part){
        synchronized (parts){
            if(!parts.contains(part)){
                parts.add(part);
            }
        }

        startCollect();
        return true;
    }

    /**
     * Sends a final change event stamped with the part's own timestamp while the part is still
     * held, so it gets enriched one last time, then drops it and tries a non-forced stop. That
     * stop is denied while other parts or items remain. Always returns true, so isReleasable
     * accepts every activity part.
     */
    private boolean removePart(EQActivityKpiPart part){
        notifyChange(part.getTimestamp());

        synchronized (parts) {
            parts.remove(part);
        }
        stopCollect(false);
        return true;
    }

    /**
     * Returns the activity part of the stored GLS_ACTIVITY_CHANGE event if one exists and has that
     * type; otherwise returns a fresh part with UNKNOWN status.
     */
    @NonNull
    private EQActivityKpiPart getImportance() {
        // Fetch the latest GLS activity event from the local store
        final PendingEvent pendingLocationEvent = eventStore.getEvent(EQKpiEvents.GLS_ACTIVITY_CHANGE);
        if (pendingLocationEvent != null) {
            final EQKpiEventInterface kpiEventInterface = pendingLocationEvent.getEvent();
            if (kpiEventInterface instanceof EQGlsActivityChange) {
                return ((EQGlsActivityChange) kpiEventInterface).getActivityKpiPart();
            }
        }

        // No event available
        return new EQActivityKpiPart(EQActivityConnectionStatus.UNKNOWN);
    }

    private void startCollect() {
        EQLog.d(LOG_TAG, "startCollect()");

        // compareAndSet claims the running flag first, so concurrent calls request updates at most
        // once. The flag stays set on the two early exits below, so later calls stop here until
        // stopCollect clears it.
        if (!running.compareAndSet(false, true)) {
            EQLog.d(LOG_TAG, "Already running");
            return;
        }

        // With the scenario inactive, no updates are requested; a SCENARIO_DISABLED state is
        // published instead, stamped with the current time.
        if (!getConfig().isActive()) {
            EQLog.d(LOG_TAG, "GLS is deactivated by server");
            latestPart = new EQActivityKpiPart(EQActivityConnectionStatus.SCENARIO_DISABLED);
            notifyChange(System.currentTimeMillis());
            return;
        }

        // Without the activity-recognition permission, a NOT_AVAILABLE state is published instead
        // of requesting updates.
        if (!permissionChecker.isPermissionGranted("com.google.android.gms.permission.ACTIVITY_RECOGNITION")) {
            EQLog.d(LOG_TAG, "GLS isn't available or missing permission");
            latestPart = new EQActivityKpiPart(EQActivityConnectionStatus.NOT_AVAILABLE);
            notifyChange(System.currentTimeMillis());
            return;
        }

        services.requestActivityUpdates();
    }

    @Override
    public String[] getRequiredPermissions2() {
        return PERMISSIONS;
    }

    /**
     * Builds a new set on each call through an anonymous subclass; the only event it holds is
     * GLS_ACTIVITY_CHANGE.
     */
    @Override
    @NonNull
    public HashSet<EQKpiEvents> getSupportedEvents() {
        // Create the list of supported events
        return new HashSet<EQKpiEvents>() {
            {
                add(EQKpiEvents.GLS_ACTIVITY_CHANGE);
            }
        };
    }

    @Override
    public ArrayList<Class<? extends EQKpiInterface>> getDependencies() {
        // Create the list of dependencies
        ArrayList<Class<? extends EQKpiInterface>> deps = new ArrayList<>(1);
        deps.add(EQActivityKpiPart.class);
        return deps;
    }

    /**
     * Forces the stop whatever parts or items remain. removeActivityUpdates is then called again
     * unconditionally, so updates are removed even when running was already false.
     */
    @Override
    public void onDisable() {
        EQLog.v(LOG_TAG, "stopProvider()");
        stopCollect(true); // Force stop (whatever items are)
        services.removeActivityUpdates();
    }

    private void onActivityReceived(EQActivityKpiPart part) {
        EQLog.d(LOG_TAG, "Received activity (" + part + ")");
        latestPart = part;
        notifyChange(part.getTimestamp());
    }

    @Override
    public void onEnable() {
        // Nothing to do here
    }

    /**
     * The instanceof check short-circuits, so addPart, and with it startCollect, runs only for
     * activity parts.
     */
    @Override
    public boolean isSupported(EQKpiInterface eqKpiInterface) {
        return eqKpiInterface instanceof EQActivityKpiPart && addPart((EQActivityKpiPart) eqKpiInterface);
    }

    @Override
    protected void onItemsAdded(@NonNull ArrayList<String> items) {
        EQLog.d(LOG_TAG, " onRegisterCallback");
        // Requested data, we will start the collect
        startCollect();
    }

    private void stopCollect(boolean force) {
        // Stopping is allowed when forced, or when no parts and no items are left. For example,
        // with one held part and no items the stop is denied and logged.
        if (!(force || parts.size() == 0 && !hasItems())) {
            EQLog.i(LOG_TAG, "Deny the stop (" + parts.size() + ", " + hasItems() + ")");
            return;
        }

        EQLog.d(LOG_TAG, "stopCollect()");

        // Only the call that flips running from true to false removes the updates, so repeated
        // stops unregister once.
        if (running.compareAndSet(true, false)) {
            services.removeActivityUpdates();
        }
    }

    @Override
    public boolean isReleasable(EQKpiInterface eqKpiInterface) {
        // Other KPI types are not releasable here; activity parts always are, through removePart.
        return  eqKpiInterface instanceof EQActivityKpiPart && removePart((EQActivityKpiPart) eqKpiInterface);
    }

    @Override
    protected void onItemsRemoved(@NonNull ArrayList<String> remainingItem) {
        EQLog.i(LOG_TAG, "Unregister the callback (Nb callbacks= " + remainingItem.size() + ")");
        // Didn't requested data, we can stop the collect
        stopCollect(false);
    }

    /**
     * Mutates result in place and returns it, with part as the source (latestPart when called from
     * enrichKpi). Status is always copied. Type, confidence and timestamp are copied only on
     * SUCCESS, so any other status leaves the result's earlier values.
     */
    private EQActivityKpiPart mergePart(@NonNull EQActivityKpiPart result, @NonNull EQActivityKpiPart part) {
        EQActivityConnectionStatus connectionStatus = getConnectionStatus(part);
        result.setActivityConnectionStatus(connectionStatus);

        if (connectionStatus == EQActivityConnectionStatus.SUCCESS) {
            result.setActivityType(part.getActivityType());
            result.setConfidence(part.getConfidence());

            // If the value isn't defined
            if (part.getTimestampInSeconds() == 0) {
                result.setTimestamp(null);

            } else {
                result.setTimestamp(part.getTimestamp());
            }

        }

        return result;
    }

    /**
     * The checks run in priority order: scenario config first, then OS service availability, and
     * only then the source part's own status.
     */
    private EQActivityConnectionStatus getConnectionStatus(@NonNull EQActivityKpiPart part) {
        // Check scenario
        if (!getConfig().isActive()) {
            EQLog.i(LOG_TAG, "Provider is disabled in scenario");
            return EQActivityConnectionStatus.SCENARIO_DISABLED;
        }

        // Check OS
        if (!ServicesAvailability.areServicesAvailable(getAppContext())) {
            EQLog.i(LOG_TAG, "Provider is disabled in OS settings");
            return EQActivityConnectionStatus.NOT_AVAILABLE;
        }

        // Else, borrow part state
        return part.getActivityConnectionStatus();
    }

    /**
     * Notify the instant change of the GLS Kpi
     *
     */
    private void notifyChange(long timestamp) {
        // A fresh event is enriched from latestPart and dispatched without a snapshot. Every held
        // part is then re-enriched, so held parts mirror the state just broadcast.
        final EQGlsActivityChange event = new EQGlsActivityChange();
        enrichKpi(event.getActivityKpiPart());
        dispatchEventWithoutSnapshot(EQKpiEvents.GLS_ACTIVITY_CHANGE, event, timestamp);

        synchronized (parts){
            for (EQActivityKpiPart part : parts) {
                enrichKpi(part);
            }
        }

    }

    @Override
    public EQKpiInterface enrichKpi(EQKpiInterface eqKpiInterface) {
        if (eqKpiInterface instanceof EQActivityKpiPart) {
            return mergePart((EQActivityKpiPart) eqKpiInterface, latestPart);

        } else {
            // Any other KPI type is rejected, matching the single dependency declared in
            // getDependencies.
            throw new UnsupportedOperationException();
        }
    }

}
