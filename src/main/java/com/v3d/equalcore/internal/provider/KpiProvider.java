/*
 * Base class for KPI providers: it holds the provider's criteria config, a list of active item
 * keys, location plumbing and a sink for events, while subclasses supply enable, disable, enrich
 * and support checks. addItem and removeItem keep a duplicate-free key list under a lock and pass
 * a copy of it to the onItemsAdded and onItemsRemoved hooks. For location, collectGps builds a
 * request whose callbacks fill the KPI's GPS and activity parts and whose finish hands the KPI to
 * KpiDispatcher, while startRequest and stopRequest keep one request per KPI in a map so that it
 * can be stopped later. Providers sort by an importance of 1 to 3, and checkLocationStatus runs
 * its location checks in a fixed order.
 */
package com.v3d.equalcore.internal.provider;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.location.LocationInformation;
import com.v3d.android.library.location.client.LocationClient;
import com.v3d.android.library.location.client.LocationRequest;
import com.v3d.android.library.location.gls.activity.ActivityInformation;
import com.v3d.android.library.logger.EQLog;
import com.v3d.eps.ServicesAvailability;
import com.v3d.equalcore.external.manager.result.enums.EQLocationStatus;
import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.criteria.CountCriteria;
import com.v3d.equalcore.internal.criteria.Criteria2;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.kpi.part.EQActivityKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;
import com.v3d.equalcore.internal.kpisend.KpiDispatcher;
import com.v3d.equalcore.internal.kpisend.envelope.ResultEnvelope;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;
import com.v3d.equalcore.internal.provider.location.LocationStatusHelper;
import com.v3d.equalcore.internal.provider.mapping.activity.ActivityMapper;
import com.v3d.equalcore.internal.provider.mapping.location.GpsKpiMapper;
import com.v3d.equalcore.internal.provider.mapping.location.GpsRequestHelper;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base class for all KPI Provider
 * @param <C> Modular criteria config
 */
@SuppressWarnings("WeakerAccess")
public abstract class KpiProvider<C extends Criteria2> implements Comparable<KpiProvider<C>> {

    /**
     * Static, so one GPS mapper and one activity mapper are shared by every provider instance and
     * every request callback.
     */
    private static final GpsKpiMapper  gpsInfoUpdater = new GpsKpiMapper();
    private static final ActivityMapper activityInfoUpdater = new ActivityMapper();

    /**
     * Keys of the items this provider serves; addItem and removeItem synchronize on this list, and
     * addItem keeps each key in it at most once.
     */
    private final ArrayList<String> activeItems = new ArrayList<>();

    /**
     * Always in the range 1 to 3, enforced by the constructor; compareTo uses it as the only sort
     * key.
     */
    private final int importance;

    @NonNull
    private final C config;

    @NonNull
    protected final Looper looper;

    /**
     * Requests started by startRequest, keyed by the KPI they fill, so that stopRequest can find
     * and stop the request for that KPI.
     */
    @NonNull
    private final Map<EQKpiBase, LocationRequest> requestsByKpi;

    @NonNull
    protected final PermissionChecker permissionChecker;
    protected final KpiProviderService.SnapshotCallback eventSink;

    @NonNull
    protected final LocationClient locationClient;

    @NonNull
    protected final KernelManager locationSettings;

    @NonNull
    protected final KpiProviderService providerManager;

    @NonNull
    protected final Context appContext;

    protected AtomicBoolean running = new AtomicBoolean(false);

    public KpiProvider(
            @NonNull Context appContext,
            @NonNull C config, @NonNull KernelManager locationSettings,
            @NonNull PermissionChecker permissionChecker, @NonNull KpiProviderService providerManager,
            @NonNull LocationClient locationClient, @NonNull Looper looper, @NonNull KpiProviderService.SnapshotCallback eventSink, int importance) {

        // Rejects anything outside 1..3: 0 and 4 throw, while 1, 2 and 3 are accepted.
        if(importance <= 0 || importance > 3)
            throw new IllegalArgumentException("Importance should be between 1 or 3");

        // Keeps the application context rather than the context passed in, so the provider does
        // not hold on to the caller's context.
        this.appContext = appContext.getApplicationContext();
        this.config = config;
        this.locationSettings = locationSettings;
        this.permissionChecker = permissionChecker;
        this.importance = importance;
        this.eventSink = eventSink;
        this.providerManager = providerManager;
        this.locationClient = locationClient;
        requestsByKpi = new HashMap<>();
        this.looper = looper;
    }

    public void onInit(){

    }

    private int getImportance(){
        return importance;
    }

    protected void onItemsAdded(@NonNull ArrayList<String> activeItems) {

    }

    protected void onItemsRemoved(@NonNull ArrayList<String> activeItems){

    }

    protected boolean containsItem(@NonNull String key){
        return activeItems.contains(key);
    }

    /**
     * A key that is already present is ignored and the hook is not called; the hook runs while the
     * lock is held and gets a copy, so changes the subclass makes to that list do not touch
     * activeItems.
     */
    public final void addItem(String key){
        synchronized (activeItems){
            if(!activeItems.contains(key)) {
                activeItems.add(key);
                onItemsAdded(new ArrayList<>(activeItems));
            }
        }
    }

    /**
     * Does nothing for an unknown key; because addItem never stores a key twice, one remove clears
     * the key completely before the hook receives the remaining keys.
     */
    public final void removeItem(String key){
        synchronized (activeItems){
            if(activeItems.contains(key)) {
                activeItems.remove(key);
                onItemsRemoved(new ArrayList<>(activeItems));
            }
        }
    }

    @NonNull
    public C getConfig() {
        return config;
    }

    /**
     * The default null means the provider needs no permissions, which isAvailable treats as
     * available.
     */
    public String[] getRequiredPermissions2(){
        return null;
    }

    @Nullable
    public HashSet<EQKpiEvents> getSupportedEvents() {
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on the runtime class, so any two instances of the same provider
        // subclass compare equal whatever their config.
        return obj != null && obj.getClass().equals(getClass());
    }

    /**
     * Method to close all resources used by KPI Providers
     */
    public abstract void onDisable();

    /**
     * Method to enable KPI Providers
     */
    public abstract void onEnable();

    /**
     * Method to enrich {@link EQKpiInterface}
     */
    public abstract EQKpiInterface enrichKpi(EQKpiInterface kpi);

    /**
     * Method to indicate if the {@link EQKpiInterface} is supported by this provider
     */
    public abstract boolean isSupported(EQKpiInterface kpi);

    /**
     * Method to indicate if the KPI could potentially be released
     */
    public abstract boolean isReleasable(EQKpiInterface kpi);

    /**
     * Method to obtain the KPI classes this provider depends on
     */
    @Nullable
    public abstract ArrayList<Class<? extends EQKpiInterface>> getDependencies();

    /**
     * Return the Application {@link Context}
     * @return Application {@link Context}
     */
    @NonNull
    public Context getAppContext() {
        return appContext;
    }

    /**
     * Return the {@link KpiProviderService}
     * @return {@link KpiProviderService}
     */
    @NonNull
    public KpiProviderService getProviderManager() {
        return providerManager;
    }

    /**
     * Return true if the provider as items, else false
     * @return true if the provider as items, else false
     */
    protected boolean hasItems(){
        return activeItems.size() > 0;
    }

    /*** GENERIC PROVIDER RULES ***/

    /**
     * Return true if the provider is Enabled (by Config)
     * @return true if the provider is enabled (by config)
     */
    public boolean isEnabledByConfig(){
        return getConfig().isActive();
    }

    /**
     * Return true if the provider is requesting Gps Location or Activity
     * @return true if the provider is requesting Gps Location or Activity
     */
    protected boolean isLocationRequired(){
        return true;
    }

    /**
     * Return true if the permissions the provider requires are granted
     * @return true if the provider can run
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isAvailable(){
        String[] permissions = getRequiredPermissions2();
        // A null permission array short-circuits to true; otherwise every listed permission must
        // be granted.
        return permissions == null || permissionChecker.hasPermissions(permissions);
    }

    /**
     * Return true if location is required and the required permissions are granted
     * @return true if location can be requested by this provider
     */
    public boolean isLocationAllowed() {
        // Both conditions must hold: the provider must want location, and permissionChecker must
        // accept its required permissions.
        return isLocationRequired() && permissionChecker.hasPermissions(getRequiredPermissions2());
    }


    /* ********** GPS KPI PART ********** */

    /**
     * Collects GPS and activity information into the KPI, then dispatches it as a result
     * @param kpi KPI to fill
     */
    protected void collectGps(final EQKpiBase kpi){

        EQLog.v("NETMON-EQ-KPI-PROVIDER", "collect gps: " + kpi);

        // The request takes its settings from the GPS part of this provider's config and is built
        // with this provider's looper.
        LocationRequest request = GpsRequestHelper.createRequest(locationClient, config.getGps(), this.looper, new LocationRequest.Callback(){

            @Override
            public void onNewActivityInformation(@NonNull ActivityInformation activityInformation) {
                super.onNewActivityInformation(activityInformation);
                EQActivityKpiPart eActivityPart = kpi.getActivity();
                // Only fills an activity part the KPI already carries; a KPI without one is left
                // unchanged.
                if(eActivityPart != null){
                    kpi.setActivity(activityInfoUpdater.populate(eActivityPart, activityInformation));
                }
            }

            @Override
            public void onNewLocationInformation(@Nullable LocationInformation oldLocationInformation, @Nullable LocationInformation newLocationInformation) {
                // Update Gps Part
                EQGpsKpiPart eqGpsKpiPart = kpi.getGpsInfos();
                // As with activity, GPS data goes only into an existing GPS part, and each new
                // location replaces the part with the mapper's filled result.
                if(eqGpsKpiPart != null)
                    kpi.setGpsInfos(gpsInfoUpdater.fillGpsPart(eqGpsKpiPart, newLocationInformation));
            }

            @Override
            public void onRequestFinished(
                    @NonNull LocationRequest request,
                    @Nullable LocationInformation oldLocationInformation,
                    @Nullable ActivityInformation activityInformation) {

                EQLog.d("NETMON-EQ-KPI-PROVIDER", "Gps info collected " + oldLocationInformation);

                Bundle data = new Bundle();
                // The isResult flag travels with the KPI in the envelope to mark it as a result.
                data.putSerializable("isResult", true);

                // Dispatch happens only when the request finishes, so the KPI carries whatever GPS
                // and activity data arrived before then.
                KpiDispatcher.finalizeTask(new ResultEnvelope(kpi, data), providerManager.getDeviceInfo());

            }
        });

        locationClient.addRequest(request);
    }

    protected void startRequest(final EQKpiBase kpi) {
        // Activity updates are requested only when the GPS config enables activity.
        LocationRequest request2 = locationClient.createRequest(null, null, config.getGps().isActivityEnabled(), this.looper, new LocationRequest.Callback() {

            @Override
            public void onNewActivityInformation(@NonNull ActivityInformation activityInformation) {
                EQActivityKpiPart eActivityPart = kpi.getActivity();
                if(eActivityPart != null) {
                    kpi.setActivity(activityInfoUpdater.populate(eActivityPart, activityInformation));
                }
            }

            @Override
            public void onNewLocationInformation(@Nullable LocationInformation lastLocation, @Nullable LocationInformation currentLocation) {
                // Update Gps Part
                EQGpsKpiPart eqGpsKpiPart = kpi.getGpsInfos();

                if(eqGpsKpiPart != null){
                    kpi.setGpsInfos(gpsInfoUpdater.fillGpsPart(eqGpsKpiPart, currentLocation));
                }
            }

            // Finishing this request dispatches nothing; the caller ends it through stopRequest
            // and handles the KPI itself.
            @Override
            public void onRequestFinished(
                    @NonNull LocationRequest request,
                    @Nullable LocationInformation lastLocationInformation,
                    @Nullable ActivityInformation currentActivityInformation) {
            }
        });

        // Stored before the request is added to the client, so that stopRequest can reach it as
        // soon as it runs.
        requestsByKpi.put(kpi, request2);

        locationClient.addRequest(request2);
    }

    protected void stopRequest(final EQKpiBase kpi) {

        // Removing the entry and stopping the request go together; a KPI with no stored request
        // makes this a no-op.
        LocationRequest request = requestsByKpi.remove(kpi);
        if (request != null) {
            request.stop();
        }
    }

    public void dispatchEvent(EQKpiEvents event, EQKpiEventInterface info, long timestamp, EQSnapshotKpi snapshot) {
        // Forwards directly to the SnapshotCallback passed to the constructor; the snapshot may be
        // null, as dispatchEventWithoutSnapshot shows.
        eventSink.onSnapshot(event, info, timestamp, snapshot);
    }

    @Override
    public int compareTo(@NonNull KpiProvider kpiProvider) {
        // Subtraction cannot overflow because both importances lie in 1..3; for example importance
        // 1 against 3 gives -2, so the provider with importance 1 sorts first.
        return this.importance - kpiProvider.getImportance();
    }

    public void dispatchEventWithoutSnapshot(EQKpiEvents event, EQKpiEventInterface info, long timestamp) {
        dispatchEvent(event, info, timestamp, null);
    }

    public EQLocationStatus checkLocationStatus(@NonNull CountCriteria config, @NonNull Context context, boolean checkGooglePlay) {

        // The checks run in order and the first failure decides the result: a provider without
        // location permission returns NOT_AVAILABLE even if the server config and the user
        // settings would also reject it.
        if(!isLocationAllowed()){
            return EQLocationStatus.NOT_AVAILABLE;
        }

        // Check if services are available
        if(checkGooglePlay && !ServicesAvailability.areServicesAvailable(appContext)){
            return EQLocationStatus.NOT_AVAILABLE;
        }

        // Check if the kpi is activated
        if(!config.isActive()){
            return EQLocationStatus.DISABLE_BY_SERVER;
        }

        // Check if location is capable
        if(!locationSettings.getConfigurationManager().isLocationEnabled()){
            return EQLocationStatus.DISABLE_BY_USER;
        }

        // Finally return the status
        return LocationStatusHelper.getLocationStatus(context);
    }

}
