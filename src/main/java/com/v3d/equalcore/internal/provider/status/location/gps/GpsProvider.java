package com.v3d.equalcore.internal.provider.status.location.gps;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.GpsSatellite;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.abstractgls.location.AbstractLocationServices;
import com.v3d.abstractgls.location.LocationParameters;
import com.v3d.android.library.location.client.LocationClient;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.enums.EQLocationStatus;
import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.criteria.CountCriteria;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;
import com.v3d.equalcore.internal.provider.KpiProvider;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.events.EQGpsLocationChanged;
import com.v3d.equalcore.internal.provider.impl.classifier.EQPrediction;
import com.v3d.equalcore.internal.provider.impl.classifier.LocationClassifier;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * This class is a KpiProviderInterface implementation which manage GPS component
 * and provides localization data used by application (via EQKpiInterface
 * implementations).
 */
public class GpsProvider extends KpiProvider<CountCriteria>
        implements AbstractLocationServices.LocationServicesCallback {

    private static final String TAG = "V3D-EQ-GPS";

    /** Location permissions required by this provider */
    private static final String[] REQUIRED_PERMISSIONS = {
        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
    };

    /** KpiParts for which service needs to start GPS :) */
    private WeakHashMap<EQGpsKpiPart, Void> kpiParts = new WeakHashMap<>();

    /** Handler on which location work is posted */
    @NonNull private Handler handler;

    /** LocationManager instance */
    @Nullable
    private LocationManager locationManager;

    private Location lastLocation;

    /** Location services for retrieving locations */
    @NonNull
    private AbstractLocationServices locationServices;

    private Iterable<GpsSatellite> satellites;

    private EQPrediction lastPrediction;

    /** Posted location update requests */
    @NonNull private List<Runnable> pendingRequests;

    public GpsProvider(@NonNull Context context, @NonNull CountCriteria config, @NonNull KernelManager kernelManager,
                       @NonNull PermissionChecker permissionChecker, @NonNull KpiProviderService.SnapshotCallback snapshotCallback,
                       @NonNull AbstractLocationServices locationServices, @NonNull KpiProviderService providerManager,
                       @NonNull LocationClient locationClient, @NonNull Looper looper) {
        super(context, config, kernelManager, permissionChecker, providerManager, locationClient, looper, snapshotCallback, 1);
        this.handler = new Handler(looper);
        this.locationServices = locationServices;
        this.pendingRequests = new ArrayList<>();
    }

    /** Starts the GPS location updates. */
    private void startGps() {
        EQLog.v(TAG, "Start GPS");

        /*
         * following line makes many gps callbacks registered only once.
         */
        if (this.running.get()) {
            // The running flag makes repeated calls from addKpiPart and onItemsAdded register
            // location updates only once.
            EQLog.v(TAG, "GPS is already running, or provider is stoppped");
            return;
        }
        // set GPS as OFF
        this.running.set(false);

        // initialize location manager
        if (this.locationManager == null) {
            // Fetched lazily; onEnable may already have set it, and releaseLocationManager clears
            // it.
            this.locationManager = (LocationManager) getAppContext().getSystemService(Context.LOCATION_SERVICE);
        }

        // check if location services are possible to be activated
        EQLocationStatus locationStatus = checkLocationStatus(getConfig(), appContext, true);

        EQLog.i(TAG,"status: "+locationStatus);
        
        // Only these three statuses start updates. Any other status is published as an event with
        // no location and pushed to the kpi parts; running stays false, so a later call tries
        // again.
        if (locationStatus == EQLocationStatus.BOTH
                || locationStatus == EQLocationStatus.GPS_ONLY
                || locationStatus == EQLocationStatus.NETWORK_ONLY) {
            // get last location and notify this
            fetchLastLocation(location -> dispatchLocation(location));

            // request for location updates
            final LocationParameters lp;

            // A priority of 1 selects high accuracy; any other value selects balanced power. Both
            // request a 2000 ms interval.
            if(getConfig().getCount() == 1){
                EQLog.i(TAG,"Gps will be started with PRIORITY_HIGH_ACCURACY mode");
                lp = buildParameters(LocationParameters.Priority.HIGH_ACCURACY);
            }else {
                EQLog.i(TAG,"Gps will be started with PRIORITY_LOW_POWER mode");
                lp = buildParameters(LocationParameters.Priority.BALANCED_POWER_ACCURACY);
            }
            try {
                // Without either location permission nothing is requested, yet running is still
                // set to true below.
                if (permissionChecker.isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
                        || permissionChecker.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    Runnable runnable = () -> requestUpdates(lp);
                    // Adding and posting under the same lock means stopLocationUpdates cannot
                    // clear the list between the two steps and miss this runnable.
                    synchronized (pendingRequests) {
                        pendingRequests.add(runnable);
                        handler.post(runnable);
                    }
                }
            } catch (IllegalStateException e) {
                EQLog.w(TAG, "Can't request location updates (" + e + ")");
            } catch (SecurityException e) {
                EQLog.w(TAG, "Can't request location updates (" + e + ")");
            }

            // set GPS as ON
            this.running.set(true);
        } else {
            // notify GPS disabled or else no provider available
            EQGpsLocationChanged gpsLocationEvt = new EQGpsLocationChanged();

            // The status travels with the event, so listeners see why no location follows.
            gpsLocationEvt.getGpsKpiPart().setStatus(locationStatus);

            // Timestamped with the wall clock, because this event carries no location.
            dispatchEventWithoutSnapshot(
                    EQKpiEvents.GPS_LOCATION_CHANGED, gpsLocationEvt, System.currentTimeMillis());
            // notify change to all gps KpiParts
            notifyKpiParts();
        }
    }

    /** This method stop location updates. */
    private void stopLocationUpdates() {
        EQLog.d(TAG, "stopLocationUpdates()");

        // Queued requests that have not run yet are removed first. Otherwise one could register
        // updates again after removeLocationUpdates below.
        synchronized (pendingRequests) {
            for (Runnable item : pendingRequests) {
                handler.removeCallbacks(item);
            }
            pendingRequests.clear();
        }

        // reset GPS state
        this.running.set(false);

        this.locationServices.removeLocationUpdates();
    }

    /**
     * This method iterate on registered GPS kpi parts and fill them with current informations
     * (LastLocation)
     */
    private void notifyKpiParts() {
        // kpiParts is a WeakHashMap: a part no longer referenced elsewhere can disappear without
        // removeKpiPart, and a null key is allowed, hence the null check.
        synchronized (kpiParts) {
            for (Map.Entry<EQGpsKpiPart, Void> entry : kpiParts.entrySet()) {
                // notify kpi part
                if (entry.getKey() != null) fillGpsKpi(entry.getKey());
            }
        }
    }

    // //////////////////// KpiProviderInterface implementation

    @Override
    protected boolean isLocationRequired() {
        // Location is required only when the device reports the location hardware feature.
        return getAppContext().getPackageManager().hasSystemFeature("android.hardware.location");
    }

    /** True if the device supports location and the permission check passes */
    @Override
    public boolean isAvailable() {
        return isLocationRequired()
                && permissionChecker.hasPermissions(new String[][]{REQUIRED_PERMISSIONS});
    }

    /**
     * {@inheritDoc}
     *
     * <p>This KPI provider supported kpi part are 'EQGpsKpiPart'.
     */
    @Override
    public EQKpiInterface enrichKpi(EQKpiInterface kpi) {
        // Only EQGpsKpiPart is accepted; any other kpi throws.
        if (kpi instanceof EQGpsKpiPart) {
            return fillGpsKpi((EQGpsKpiPart) kpi);
        }
        throw new UnsupportedOperationException();
    }

    /** Registers the GPS Kpi part */
    @Override
    public boolean isSupported(EQKpiInterface kpi) {
        // Registers the part as a side effect and may start GPS. For a GPS part the answer is
        // always true.
        return kpi instanceof EQGpsKpiPart && this.addKpiPart((EQGpsKpiPart) kpi);
    }

    /** This method release the GPS Kpi part */
    @Override
    public boolean isReleasable(EQKpiInterface kpi){
        return kpi instanceof EQGpsKpiPart && this.removeKpiPart((EQGpsKpiPart) kpi);
    }

    /** This method remove the given KpiPart from the list of kpiParts. */
    private boolean removeKpiPart(EQGpsKpiPart kpi) {
        synchronized (kpiParts) {
            // True only if the part was registered. When the last part leaves, a final fill is
            // done and updates stop.
            boolean result = kpiParts.containsKey(kpi);
            kpiParts.remove(kpi);
            EQLog.i(TAG, "mGpsKpiParts size : " + kpiParts.size());
            if (kpiParts.size() == 0) {
                notifyKpiParts();
                stopLocationUpdates();
            }
            return result;
        }
    }

    @Override
    public void onInit() {
        EQLog.i("V3D-EQ-KPI-PROVIDER", "alertPermissionsChange()");

        // With permissions the provider is enabled unless already running. Without them it is
        // disabled, which stops updates and publishes DISABLE_BY_SERVER.
        if (this.permissionChecker.hasPermissions(new String[][]{REQUIRED_PERMISSIONS})) {

            if (!this.running.get()) {
               this.onEnable();
            }

        } else {
            this.onDisable();
        }
    }

    @Override
    protected void onItemsAdded(@NonNull ArrayList<String> arrayList) {
        EQLog.i(TAG, "Register a callback start the GPS");
        // start the GPS
        startGps();
    }

    @Override
    protected void onItemsRemoved(@NonNull ArrayList<String> arrayList) {
        // Updates stop only when no callback and no GPS kpi part remain.
        EQLog.i(TAG, "Unregister the callback for the service (Nb callbacks= " + arrayList.size() +")");
        // No need to unregister GPS if there is at least 1 gps kpipart register
        if (arrayList.size() == 0 && (this.kpiParts == null || this.kpiParts.size() == 0 )) {
            // in case Gps is running stop it
            stopLocationUpdates();
        }
    }

    @NonNull
    @Override
    public String[] getRequiredPermissions2() {
        return REQUIRED_PERMISSIONS;
    }

    /** Fills the GPS KpiPart passed to the method */
    private EQGpsKpiPart fillGpsKpi(EQGpsKpiPart gpsKpi) {

        // The status is always written. Location fields are written only when the status allows
        // it, a location exists and it is younger than 120000 ms (2 minutes). Otherwise the part
        // keeps its earlier values.
        EQLocationStatus locationStatus = checkLocationStatus(getConfig(), appContext, true);

        if (locationStatus == EQLocationStatus.GPS_ONLY
                || locationStatus == EQLocationStatus.NETWORK_ONLY
                || locationStatus == EQLocationStatus.BOTH) {

            if (this.lastLocation != null) {
                long timeDelta =
                        com.v3d.equalcore.internal.provider.status.GpsProvider.getLocationAge(
                                this.lastLocation);

                EQLog.i(TAG, "timeDelta = " + timeDelta);
                EQLog.i(TAG, "timeThreshold = 120000.0");

                if (timeDelta < 120000.0F) {

                    EQLog.v(TAG, timeDelta + " < " + 120000.0F);

                    // fill GPS informations
                    gpsKpi.setStatus(locationStatus);
                    gpsKpi.setAccuracy((double) this.lastLocation.getAccuracy());
                    gpsKpi.setAltitude(this.lastLocation.getAltitude());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            && this.lastLocation.hasVerticalAccuracy()) {
                        gpsKpi.setAltitudeAccuracy((double) this.lastLocation.getVerticalAccuracyMeters());
                    }
                    gpsKpi.setLatitude(this.lastLocation.getLatitude());
                    gpsKpi.setLongitude(this.lastLocation.getLongitude());
                    gpsKpi.setProvider(this.lastLocation.getProvider());
                    gpsKpi.setSpeed(this.lastLocation.getSpeed());
                    gpsKpi.setTime(this.lastLocation.getTime());

                    // No prediction, or a probability of exactly zero, clears both the detailed
                    // location and the confidence.
                    if (lastPrediction == null || lastPrediction.getProbability() == 0) {
                        gpsKpi.setDetailedLocation(null);
                        gpsKpi.setLocationConfidence(null);
                    } else {
                        // The probability is truncated to two decimals, not rounded: 0.876 becomes
                        // 87.6, then 87, then 0.87.
                        float probability = ((int) (lastPrediction.getProbability() * 100.0)) / 100.0f;
                        String label = lastPrediction.getLabel().name();

                        gpsKpi.setDetailedLocation(lastPrediction.getLabelCode());
                        gpsKpi.setLocationConfidence(probability);
                        EQLog.i(TAG, "LOC_IND: " + label + ", " + probability);
                    }

                }
            }
        } else gpsKpi.setStatus(locationStatus);

        return gpsKpi;
    }

    /**
     * Add a GPS KpiPart to the list If it is the fist GPS kpi part register it should start the GPS
     */
    private boolean addKpiPart(EQGpsKpiPart gpsKpi) {
        // A null part skips the status check but is still stored as a key.
        if (gpsKpi != null) {
            EQLocationStatus locationStatus = checkLocationStatus(getConfig(), appContext, true);
            gpsKpi.setStatus(locationStatus);
        }
        // The map is guarded by its own monitor, as in notifyKpiParts and removeKpiPart.
        synchronized (kpiParts) {
            // add the kpi part to list
            this.kpiParts.put(gpsKpi, null);
        }
        // if there is some kpi part and this is the first one, start the GPS
        startGps();
        // yes, supported
        return true;
    }

    /** Posts the location for processing on the handler */
    private void dispatchLocation(Location location) {
        // Last-known locations go through forwardLocation, which processes them even when running
        // is false.
        handler.post(() -> forwardLocation(location));
    }

    /**
     * Checks if location is valid prior to handling it.
     *
     * @param location : the location that is passed in when onLocationChanged (Nullable)
     * @param sdkVersion the SDK version (For unit-testing)
     */
    @SuppressLint("NewApi")
    boolean isValidLocation(@Nullable Location location, int sdkVersion) {
        // Rejects null, mock locations (checked only from API 18), and coordinates outside [-180,
        // 180] or [-90, 90]. A longitude or latitude of exactly 0 is also rejected. sdkVersion is
        // passed in so tests can choose the branch.
        if (location == null) {
            EQLog.w(TAG, "Received empty location.");
            return false;
        }

        if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (location.isFromMockProvider()) {
                EQLog.w(TAG, "Received location coming from Mock Provider");
                return false;
            }
        }

        if (location.getLongitude() < -180 || location.getLongitude() > 180 || location.getLongitude() == 0) {
            EQLog.w(TAG, "Received unexpected out of bound longitude : " + location.getLongitude());
            return false;
        }

        if (location.getLatitude() < -90 || location.getLatitude() > 90 || location.getLatitude() == 0) {
            EQLog.w(TAG, "Received unexpected out of bound latitude : " + location.getLatitude());
            return false;
        }
        return true;
    }

    /** Method called when this provider is started */
    @Override
    public void onEnable() {
        EQLog.v(TAG, "startProvider()");

        // Only obtains the location manager; updates start later in startGps.
        if(isAvailable()) locationManager = (LocationManager) getAppContext().getSystemService(Context.LOCATION_SERVICE);
        else EQLog.i(TAG,"Missing permissions or phone capabilities");
    }

    /**
     * Method called when this provider is stopped
     */
    @Override
    public void onDisable(){
        EQLog.v(TAG, "stopProvider()");
        // Updates are stopped before DISABLE_BY_SERVER is published. The manager is released on
        // the handler, so work already posted there runs first.
        stopLocationUpdates();
        dispatchEventWithoutSnapshot(
                EQKpiEvents.GPS_LOCATION_CHANGED,
                new EQGpsLocationChanged(EQLocationStatus.DISABLE_BY_SERVER),
                System.currentTimeMillis());
        handler.post(this::releaseLocationManager);
        EQLog.v("V3D-EQ-KPI-PROVIDER", "Provider stopped");
    }

    /** Main method called when a location is retrieved, dispatch call on the handler */
    @Override
    public void onLocationRetrieved(Location location) {

        EQLog.v(TAG, "onLocationRetrieved : " + location);
        // Live updates are dropped if running is false by the time the handler runs them.
        handler.post(() -> onRetrievedLocation(location));
    }

    /** Releases the location manager. */
    private void releaseLocationManager() {
        locationManager = null;
    }

    /** Processes a location */
    private void forwardLocation(Location location) {
        this.processLocation(location);
    }

    /** Forward location when service is running */
    private void onRetrievedLocation(Location location) {
        if (this.running.get()) this.processLocation(location);
    }

    /** Requests location updates with the given parameters. */
    private void requestUpdates(LocationParameters parameters) {
        EQLog.v(TAG, "requestLocationUpdates");
        this.locationServices.requestLocationUpdates(parameters);
    }

    /** Builds location parameters with the requested priority and a 2 second interval. */
    private LocationParameters buildParameters(@NonNull LocationParameters.Priority priority) {
        return new LocationParameters(priority, 2000L);
    }

    /** Try to get last known location */
    private void fetchLastLocation(@NonNull AbstractLocationServices.LocationServicesCallback callback) {
        if (permissionChecker.isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
                || permissionChecker.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            this.locationServices.getLastLocation(callback);
        } else {
            callback.onLocationRetrieved(null);
        }
    }

    /**
     * Checks location validity and serves it to current GPS provider.
     *
     * @param location - the location that is passed in when onLocationChanged (Nullable)
     */
    private void processLocation(@Nullable Location location){
        handleLocation(location, Build.VERSION.SDK_INT);
    }

    /**
     * Checks location validity and serves it to current GPS provider at runtime.
     *
     * @param location - the location that is passed in when onLocationChanged (Nullable)
     * @param sdkVersion the SDK version (For unit-testing)
     */
    private void handleLocation(@Nullable Location location, int sdkVersion) {
        if (isValidLocation(location, sdkVersion)) {
            if (location != null) {
                EQLog.v(
                        TAG,
                        "onLocationChanged ("
                                + location.getProvider()
                                + ", "
                                + location.getLatitude()
                                + ", "
                                + location.getLongitude()
                                + ", "
                                + location.getAccuracy()
                                + ", "
                                + location.getTime()
                                + ")");
            }

            // selectBetterLocation chooses between the stored location and the new one, so
            // lastLocation only ever holds locations that passed validation.
            this.lastLocation =
                    com.v3d.equalcore.internal.provider.status.GpsProvider.selectBetterLocation(
                            this.lastLocation, location);

            if (lastLocation != null) { // just in case
                // The classifier runs only when satellites are set. Otherwise the previous
                // prediction stays in use.
                if (satellites != null) {
                    EQPrediction predictedLocation =
                            LocationClassifier.getInstance().predict(satellites, lastLocation);

                    EQLog.i(
                            TAG,
                            "Prediction: "
                                    + predictedLocation.getLabel()
                                    + "; "
                                    + predictedLocation.getProbability());

                    lastPrediction = predictedLocation;
                }

                EQGpsLocationChanged gpsLocationEvt = new EQGpsLocationChanged();

                // A fresh part is filled for the event; the registered parts are filled separately
                // just after.
                fillGpsKpi(gpsLocationEvt.getGpsKpiPart());

                dispatchEventWithoutSnapshot(
                        EQKpiEvents.GPS_LOCATION_CHANGED, gpsLocationEvt, System.currentTimeMillis());
                // notify KpiParts
                notifyKpiParts();
            } else {
                EQLog.w(TAG, "Received an old location.");
            }

        } else {
            EQLog.w(TAG, "Received location was not considered as valid");
        }
    }

    @Override
    public HashSet<EQKpiEvents> getSupportedEvents() {
        HashSet<EQKpiEvents> eventsType = new HashSet<>(2);
        eventsType.add(EQKpiEvents.GPS_LOCATION_CHANGED);

        return eventsType;
    }

    @Override
    public boolean isEnabledByConfig() {
        // Never turned off by configuration; availability depends only on the feature and
        // permission checks.
        return true;
    }

    // **************** GETTERS ******************* //

    @Override
    public ArrayList<Class<? extends EQKpiInterface>> getDependencies() {
        ArrayList<Class<? extends EQKpiInterface>> list = new ArrayList<>(1);
        list.add(EQGpsKpiPart.class);
        return list;
    }
}
