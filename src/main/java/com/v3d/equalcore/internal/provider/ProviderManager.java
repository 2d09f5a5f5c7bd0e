package com.v3d.equalcore.internal.provider;

import android.content.Context;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.core.provider.InformationProvider;
import com.v3d.android.library.location.LocationInformationProvider;
import com.v3d.android.library.location.client.LocationClient;
import com.v3d.android.library.location.gls.activity.ActivityInformationProvider;
import com.v3d.android.library.radio.radio.RadioInformationProvider;
import com.v3d.android.library.radio.sim.SimInformationProvider;
import com.v3d.equalcore.internal.manager.Refreshable;

import java.util.ArrayList;
import java.util.List;

/**
 * Centralized manager for Information Providers
 */
public class ProviderManager implements Refreshable {

    @NonNull
    private final SimInformationProvider simProvider;
    @NonNull
    private final RadioInformationProvider radioProvider;
    @NonNull
    private final LocationInformationProvider locationProvider;
    @NonNull
    private final ActivityInformationProvider activityProvider;
    @NonNull
    private final LocationClient locationClient;
    /**
     * Returned as is by getProviders, so callers see this very list and can change it.
     */
    @NonNull
    private final List<InformationProvider<?>> providers = new ArrayList<>();

    @NonNull
    private final InformationProviderEventDetector collector;

    public ProviderManager(@NonNull Context appContext, @NonNull KpiAnonymousFilter anonymousFilter, @NonNull InformationProviderEventDetector.KpiEventListener kpiEventListener){

        simProvider = new SimInformationProvider(appContext, anonymousFilter);
        // Created after simProvider because the radio provider is built on it.
        radioProvider = new RadioInformationProvider(appContext, simProvider);
        locationProvider = new LocationInformationProvider(appContext, null);
        activityProvider = new ActivityInformationProvider(appContext, null);
        // Needs the location and activity providers, so it is created after them.
        locationClient = new LocationClient(locationProvider, activityProvider);

        // All four are kept here in this order for callers of getProviders().
        providers.add(simProvider);
        providers.add(radioProvider);
        providers.add(locationProvider);
        providers.add(activityProvider);

        collector = new InformationProviderEventDetector(kpiEventListener);
    }

    /**
     * Obtain the Activity Provider
     * @return {@link ActivityInformationProvider} instance of this manager
     */
    @NonNull
    public ActivityInformationProvider getActivityProvider() {
        return activityProvider;
    }

    /**
     * Get list of Information Providers know by the manager
     * @return List of Information Providers
     */
    @NonNull
    public List<InformationProvider<?>> getProviders() {
        return providers;
    }

    /**
     * Obtain the Location Client related to this Provider Manager
     * @return {@link LocationClient} instance of this manager
     */
    @NonNull
    public LocationClient getLocationClient(){
        return locationClient;
    }

    /**
     * Obtain the Location Provider
     * @return {@link LocationInformationProvider} instance of this manager
     */
    @NonNull
    public LocationInformationProvider getLocationProvider() {
        return locationProvider;
    }

    /**
     * Obtain the Radio Provider
     * @return {@link RadioInformationProvider} instance of this manager
     */
    @NonNull
    public RadioInformationProvider getRadioProvider() {
        return radioProvider;
    }

    /**
     * Obtain the Sim Information Provider
     * @return {@link SimInformationProvider} instance of this manager
     */
    @NonNull
    public SimInformationProvider getSimProvider() {
        return simProvider;
    }

    /**
     * Method to register the event detector on the SIM, radio and activity providers
     */
    public synchronized void startCollecting(){
        // The location provider is not registered with the event detector. Only SIM, radio and
        // activity changes reach it.
        simProvider.addCallback(collector);
        radioProvider.addCallback(collector);
        activityProvider.addCallback(collector);
    }

    /**
     * Method to unregister the event detector from the SIM, radio and activity providers
     */
    public synchronized void stopCollecting(){
        // Removes the same three callbacks that startCollecting registered.
        radioProvider.removeCallback(collector);
        simProvider.removeCallback(collector);
        activityProvider.removeCallback(collector);
    }

    @Override
    public void refresh() {
        // Releases all four providers. Callbacks registered by startCollecting are not removed
        // here.
        simProvider.release();
        radioProvider.release();
        locationProvider.release();
        activityProvider.release();
    }
}
