package com.v3d.equalcore.internal.provider.status;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.v3d.android.library.location.client.LocationClient;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.enums.EQLocationStatus;
import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.criteria.CountCriteria;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProvider;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.events.EQGpsLocationChanged;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;
import com.v3d.equalcore.internal.provider.impl.classifier.EQPrediction;
import com.v3d.equalcore.internal.provider.impl.classifier.LocationClassifier;
import com.v3d.equalcore.internal.provider.impl.classifier.exception.EQMalformedAssetsException;
import com.v3d.equalcore.internal.utils.WeakReferenceHandler;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Runs a coarse listener, plus a fine one in FULL mode, while callbacks or KPI parts are
 * registered. Keeps the best recent fix and fills EQGpsKpiPart instances from it.
 */
public class GpsProvider extends KpiProvider<CountCriteria> {

	/**
	 * LOG TAG
	 */
	private static final String TAG = "V3D-EQ-GPS";

	/**
	 * Message codes sent to the handler by the location listeners
	 */
	private static final int LOCATION_CHANGED = 10;
	/**
	 * Listener callbacks only post these codes to the handler, so no location work runs inside the
	 * listener itself.
	 */
	private static final int LOCATION_PROVIDER_DISABLED = 20;
	private static final int LOCATION_PROVIDER_ENABLED = 30;
	private static final int LOCATION_STATUS_CHANGED = 40;

	/**
	 * Android location manager
	 */
	private LocationManager locationManager;

	/**
	 * Coarse listener
	 */
	private GpsLocationListener coarseListener;

	/**
	 * Fine listener (only used in FULL mode)
	 */
	private GpsLocationListener fineListener;

	/**
	 * KPI parts being collected
	 */
	@NonNull
	private WeakHashMap<EQGpsKpiPart, Void> kpiParts = new WeakHashMap<>();

	/**
	 * List of required permissions for using GPS
	 */
	private static final String[] permissions = { android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION };

	/**
	 * Last geolocated location
	 */
	private Location lastLocation;

	/**
	 * Satellites reported by the last GPS status
	 */
	private Iterable<GpsSatellite> satellites;

	/**
	 * Last indoor/outdoor prediction
	 */
	private EQPrediction prediction;

	/**
	 * Created in onEnable and registered only when a fine provider was found.
	 */
	private GpsStatusListener gpsStatusListener;

	/**
	 * Handler
	 */
	@NonNull
	private WeakReferenceHandler<GpsProvider> handler;

	/**
	 * Returns the last known location of the provider.
	 * @param provider (no checks are done here)
	 * @return null if an error occurs
	 */
	@SuppressLint("MissingPermission")
	private Location lastKnownLocation(String provider) {
		// A revoked permission surfaces as SecurityException and becomes null. handleLocation
		// ignores null.
		Location location;
		try
		{
			location = locationManager.getLastKnownLocation(provider);
		}
		catch (SecurityException e)
		{
			location = null;
		}
		return location;
	}

	/**
	 * Criteria for the coarse location provider.
	 */
	private Criteria buildCoarseCriteria() {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setSpeedRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		return criteria;
	}

	/**
	 * Criteria for the fine location provider.
     */
	private Criteria buildFineCriteria() {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setSpeedRequired(true);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_HIGH);
		return criteria;
	}

	/**
	 * Helper method to call the GPS
	 */
	private void startGps() {
		EQLog.v(TAG, "Start GPS");

		// Already running ?
		if (running.get()) {
			EQLog.v(TAG, "GPS is already running");
			return;
		}

		// Check permission
		if(!permissionChecker.checkPermissions(permissions)){
			EQLog.v(TAG, "No permission for using GPS");
			return;
		}

		// Start it!
		boolean fineLocationStarted = false;
		boolean coarseLocationStarted;
		String fineProvider = null;

		running.set(false);
		String fineProvider2 = null;
		// The status alone decides whether listeners start. Any other status is broadcast as is,
		// and parts receive only that status.
		EQLocationStatus status = checkLocationStatus(getConfig(), appContext, false);
		EQLog.i(TAG,"status: "+status);

		if (status==EQLocationStatus.BOTH ||
				status==EQLocationStatus.GPS_ONLY ||
				status==EQLocationStatus.NETWORK_ONLY ) {

			// FULL mode (1), a fine and coarse listener are started
			if (getConfig().getCount() == 1) {
				EQLog.i(TAG, "Gps will be started in FULL mode");
				fineListener = new GpsLocationListener();
				// May be null when no provider matches. requestUpdates then returns false.
				fineProvider = getBestProvider(buildFineCriteria());
				fineLocationStarted = requestUpdates(fineProvider, fineListener);
			} else {
				// LOW mode (0), only the coarse listener is started
				if (getConfig().getCount() == 0) {
					EQLog.i(TAG, "Gps will be started in LOW mode");
				}
			}

			// The coarse listener is started in every mode, including values of b() other than 0
			// and 1.
			coarseListener = new GpsLocationListener();
			fineProvider2 = getBestProvider(buildCoarseCriteria());
			coarseLocationStarted = requestUpdates(fineProvider2, coarseListener);

			// No listener ?
			if (!fineLocationStarted
					&& !coarseLocationStarted) {
				// Both requests failed, so running stays false and a later call retries from
				// scratch.
				EQLog.i(TAG, "GPS not started, disabled by the OS");
				// Broadcast GPS status
				EQKpiEventInterface eqKpiEvent = new EQGpsLocationChanged(EQLocationStatus.DISABLE_BY_OS);
				dispatchEventWithoutSnapshot(EQKpiEvents.GPS_LOCATION_CHANGED, eqKpiEvent, System.currentTimeMillis());

				updateKpiParts();
				return;
			}

			EQLog.i(TAG, "GPS started");

			// Store the running status
			running.set(true);

			// Get last know location
			handleLocation(lastKnownLocation(fineProvider2));

			// Listen for satellites changes
			if (fineProvider != null) {
				// Read after the coarse fix, so selectBetterLocation can replace it when this one
				// is newer or more accurate.
				handleLocation(lastKnownLocation(fineProvider));
				addGpsStatusListener(gpsStatusListener);
			}
		}
		else {
			// Broadcast GPS status
			EQKpiEventInterface eqKpiEvent = new EQGpsLocationChanged(status);
			dispatchEventWithoutSnapshot(EQKpiEvents.GPS_LOCATION_CHANGED, eqKpiEvent, System.currentTimeMillis());

			updateKpiParts();
		}
	}

	/**
	 * Helper method to release all the listeners if needed and release the object.
	 *
	 */
	private void stopGps() {
		// Listeners are removed only while permissions are held, but running is reset either way.
		// The listener fields are kept; onDisable clears them.
		EQLog.v(TAG, "Stop GPS");

		// Check permission
		if(permissionChecker.hasPermissions(permissions)){
			// Fine Listener running ?
			if (fineListener != null) {
				locationManager.removeUpdates(fineListener);
				locationManager.removeGpsStatusListener(gpsStatusListener);
				// Cleared so that later locations get no prediction built from stale satellites.
				satellites = null;
				EQLog.v(TAG, "Stop fine listener");
			} else {
				EQLog.i(TAG, "No fine listener to stop");
			}

			// Coarse Listener running ?
			if (coarseListener != null) {
				locationManager.removeUpdates(coarseListener);
				EQLog.v(TAG, "Stop coarse listener");
			} else {
				EQLog.i(TAG, "No coarse listener to stop");
			}
		}
		else{
			EQLog.v(TAG, "No permission for using GPS");
		}
		running.set(false);
	}

	/**
	 * Fills every KPI part being collected with the current location status.
	 */
	private void updateKpiParts() {
		// The WeakHashMap works as a weak set. Parts no longer referenced elsewhere drop out on
		// their own, and a null key is skipped.
		synchronized (kpiParts) {
			for (Map.Entry<EQGpsKpiPart, Void> entry : kpiParts.entrySet()) {
				EQGpsKpiPart part = entry.getKey();
				if (part != null) {
					fillKpiPart(part);
				}
			}
		}
	}

	@Override
	public boolean isReleasable(EQKpiInterface kpi) {
		// A KPI that is not a GPS part returns false and changes nothing.
		return kpi instanceof EQGpsKpiPart && stopCollecting((EQGpsKpiPart) kpi);
	}

	@Override
	public String[] getRequiredPermissions2() {
		return permissions;
	}

	@Override
	public HashSet<EQKpiEvents> getSupportedEvents() {
		HashSet<EQKpiEvents> events = new HashSet<>(2);
		events.add(EQKpiEvents.GPS_LOCATION_CHANGED);
		return events;
	}

	public GpsProvider(@NonNull Context context, @NonNull CountCriteria config, @NonNull KernelManager kernelManager,
					   @NonNull PermissionChecker permissionChecker, @NonNull KpiProviderService.SnapshotCallback snapshotCallback,
					   @NonNull KpiProviderService providerManager, @NonNull LocationClient locationClient, @NonNull Looper looper) {
		super(context, config, kernelManager, permissionChecker, providerManager, locationClient, looper, snapshotCallback, 1);
		this.handler = new GpsHandler(this, looper);
	}

	@Override
	public ArrayList<Class<? extends EQKpiInterface>> getDependencies() {
		ArrayList<Class<? extends EQKpiInterface>> deps = new ArrayList<>(1);
		deps.add(EQGpsKpiPart.class);
		return deps;
	}

	@Override
	protected boolean isLocationRequired() {
			return getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION);
	}


	@Override
	public boolean isAvailable() {
		// Requires both the location system feature and both permissions.
		return isLocationRequired() && permissionChecker.checkPermissions(permissions);
	}


    @Override
	public boolean isEnabledByConfig() {
		return false;
	}

	@Override
	public void onEnable() {
		EQLog.v(TAG, "Start provider");
		// When unavailable, locationManager stays null. getBestProvider calls onEnable again
		// before using it.
		if(isAvailable()) {
			// Get the location manager
			locationManager = (LocationManager) getAppContext().getSystemService(Context.LOCATION_SERVICE);

			// Create GPS status change listener
			gpsStatusListener = new GpsStatusListener();
			try {
				// getIdentifier returns 0 when no raw resource has this name, and the classifier
				// then gets no assets.
				int resource = getAppContext().getResources().getIdentifier("indoor_outdoor", "raw", getAppContext().getPackageName());
				if (resource != 0) {
					LocationClassifier.getInstance().loadAssets(getAppContext(), resource);
				} else {
					EQLog.w(TAG, "Can't init the indoor/outdoor asset");
				}
			} catch (EQMalformedAssetsException e) {
				EQLog.w(TAG, "Can't init the indoor/outdoor asset (" + e + ")");
			}
		}
		else{
			EQLog.i(TAG, "Missing permissions or phone capabilities");
		}
	}

	@Override
	public void onDisable() {
		EQLog.v(TAG, "Stop provider");
		// Listeners are removed before the disable status is broadcast and before the references
		// are dropped. The next startGps creates fresh listeners.
		stopGps();

		// Broadcast the disable status
		EQKpiEventInterface eqKpiEvent = new EQGpsLocationChanged(EQLocationStatus.DISABLE_BY_SERVER);
		dispatchEventWithoutSnapshot(EQKpiEvents.GPS_LOCATION_CHANGED, eqKpiEvent, System.currentTimeMillis());

		// Release listeners
		fineListener = null;
		coarseListener = null;
		locationManager = null;
		EQLog.v(TAG, "Provider stopped");
	}


	/**
	 * Returns the age of the {@link Location} in milliseconds
	 * @param location (no checks are done here)
	 */
	@SuppressLint("NewApi")
	public static long getLocationAge(Location location) {
		// From API 17 the age uses the monotonic elapsed-realtime clock, so wall-clock changes do
		// not affect it. For example, 3,500,000,000 ns / 1,000,000 = 3500 ms.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				return (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) / 1000000;
			}
		}

		// Wall-clock fallback. A fix stamped in the future yields a negative age.
		return System.currentTimeMillis() - location.getTime();
	}

	/**
     * Listener used when a callback is removed.
	 * @param callbacksId remaining callbacks
     */
	@Override
	protected void onItemsRemoved(@NonNull ArrayList<String> callbacksId) {
		EQLog.i(TAG, "Unregister the callback (Nb callbacks=" + callbacksId.size() + ")");
		// The GPS stops only when no callbacks and no KPI parts remain.
		if(callbacksId.size() == 0 && kpiParts.size() == 0){
			stopGps();
		}
	}

	/**
	 * Listener used when a callback is added.
	 * @param callbacksId registered callbacks
     */
	@Override
	protected void onItemsAdded(@NonNull ArrayList<String> callbacksId) {
		EQLog.i(TAG, "Register a callback start the GPS");
		// Called for every added callback. startGps returns at once when already running.
		startGps();
	}

	/**
	 * Method called on the permission checking. Disables the GPS or starts it.
	 */
	@Override
	public void onInit() {
		EQLog.i(TAG, "alertPermissionsChange()");
		// onEnable only prepares the manager and does not start listeners. A revoked permission
		// goes through onDisable, which broadcasts DISABLE_BY_SERVER.
		if(permissionChecker.checkPermissions(permissions)){
			if(!running.get()){
				onEnable();
			}
		}
		else{
			onDisable();
		}
	}

	/**
	 * Try to add the GPS status listener.
	 * @param listener
     * @return true if added, false otherwise or on a permission problem.
     */
	@SuppressLint("MissingPermission")
	private boolean addGpsStatusListener(GpsStatus.Listener listener) {
		boolean result;
		try
		{
			// SecurityException counts as not added. The caller ignores the result.
			result = locationManager.addGpsStatusListener(listener);
		}
		catch(SecurityException e)
		{
			result = false;
		}
		return result;
	}

	/**
	 * Handle the new location and add the prediction. The location will be stored in the cache
	 * and the EQGpsLocationChanged event is informed.
	 * @param location
     */
	private void handleLocation(Location location) {
		if(location != null) {
			EQLog.v(TAG, "onLocationChanged ("
					+ location.getProvider() + ", "
					+ location.getLatitude() + ", "
					+ location.getLongitude() + ", "
					+ location.getAccuracy() + ", "
					+ location.getTime() + ")");

			// Keep the best location between the current and cache
			lastLocation = selectBetterLocation(lastLocation, location);
			// Null means no cached fix and a new fix older than two minutes, so nothing is
			// broadcast. An older new fix keeps the cache, and the cache is broadcast again.
			if(lastLocation != null) {
			
				// Indoor/outdoor prediction is called if the lastLocation has been updated and if we have satellites
				if (satellites != null){
					// Refreshed only while satellites are known, which needs a fine provider and a
					// satellite status event. Otherwise the previous prediction stays.
					EQPrediction prediction = LocationClassifier.getInstance().predict(satellites, lastLocation);
					EQLog.i(TAG, "Prediction: " + prediction.getLabel() + " " + prediction.getProbability());

					this.prediction = prediction;
				}

				// Broadcast GPS status
				EQGpsLocationChanged gpsChanged = new EQGpsLocationChanged();
				fillKpiPart(gpsChanged.getGpsKpiPart());

				dispatchEventWithoutSnapshot(EQKpiEvents.GPS_LOCATION_CHANGED, gpsChanged, System.currentTimeMillis());

				updateKpiParts();
			}
			else{
				EQLog.w(TAG, "Receive an old location.");
			}
		}
		else{
			EQLog.d(TAG, "Receive an empty location.");
		}
	}

	/**
	 * Stops filling the KPI part and stops the GPS when no part is left.
	 * @return true if the part was being collected
	 */
	private boolean stopCollecting(EQGpsKpiPart part) {
		synchronized (kpiParts) {
			// Values are always null, so presence is checked on the key
			boolean removed = kpiParts.containsKey(part);
			kpiParts.remove(part);
			EQLog.w(TAG, "mGpsKpiParts size : " + kpiParts.size());
			// The GPS is stopped as soon as no part remains. Callbacks are not consulted here.
			if (kpiParts.size() == 0) {
				updateKpiParts();
				stopGps();
			}
			return removed;
		}
	}

	/**
	 * Starts filling the KPI part and starts the GPS if needed.
	 */
	private boolean startCollecting(EQGpsKpiPart part) {
		EQLog.d(TAG, "start collecting GPS KPI");
		synchronized (kpiParts) {
			// The value is unused. Putting the same part twice leaves one entry.
			kpiParts.put(part, null);
		}
		if (!running.get()) {
			startGps();
		}
		return true;
	}

	@Override
	public boolean isSupported(EQKpiInterface kpi) {
		return kpi instanceof EQGpsKpiPart && startCollecting((EQGpsKpiPart) kpi);
	}

	private class GpsLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			handler.sendMessage(handler.obtainMessage(LOCATION_CHANGED, location));
		}

		@Override
		public void onProviderDisabled(String provider) {
			handler.sendMessage(handler.obtainMessage(LOCATION_PROVIDER_DISABLED, provider));
		}

		@Override
		public void onProviderEnabled(String provider) {
			handler.sendMessage(handler.obtainMessage(LOCATION_PROVIDER_ENABLED, provider));
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// The status goes in arg1. arg2 is unused.
			handler.sendMessage(handler.obtainMessage(LOCATION_STATUS_CHANGED, status, -1, provider));
		}
	}

	/**
	 * Runs on the looper the location found by the listeners. Provider changes are not acted on.
	 */
	private static class GpsHandler extends WeakReferenceHandler<GpsProvider> {

		GpsHandler(GpsProvider provider, Looper looper) {
			super(provider, looper);
		}

		@Override
		protected void dispatchMessage(@NonNull GpsProvider provider, Message msg) {
			if (msg.what == LOCATION_CHANGED) {
				provider.handleLocation((Location) msg.obj);
			}
		}
	}

	/**
	 * Returns the better location between the cache one and the new one.
	 * @param currentLocation in the cache
	 * @param newLocation new location received
	 * @return the location to keep, or null if there is none
	 */
	public static Location selectBetterLocation(Location currentLocation, Location newLocation) {

        // With no cache, newLocation must be non-null. A fix older than 120,000 ms is then
        // rejected and null is returned.
        if (currentLocation == null) {
            // A new location is better than no location, unless it is too old
			if(getLocationAge(newLocation) > 2 * 60 * 1000)
			{
				// Location is to old, start again
				return null;
			}
			return newLocation;
        }

        if(newLocation != null) {
            // Check whether the new location fix is newer or older
            long timeDelta = newLocation.getTime() - currentLocation.getTime();
            // Wall-clock difference. A fix more than 120,000 ms newer wins whatever its accuracy.
            boolean isTooOld = timeDelta > 2 * 60 * 1000;
            boolean isNewer = timeDelta > 0;

            // If it's been more than two minutes since the current location, use the new location
            if(isTooOld) {
            	return newLocation;
			}

            // Accuracy is a radius, so a larger value is worse. The cast truncates: 10.4 - 10.0
            // gives 0, treated as equal. New 250 against cached 30 gives 220 > 200, so the new fix
            // is significantly less accurate and the cache is kept.
            int accuracyDelta = (int) (newLocation.getAccuracy() - currentLocation.getAccuracy());
            boolean isLessAccurate = accuracyDelta > 0;
            boolean isMoreAccurate = accuracyDelta < 0;
            boolean isSignificantlyLessAccurate = accuracyDelta > 200;

            // Check if the old and new location are from the same provider
            boolean isFromSameProvider = isSameProvider(newLocation.getProvider(), currentLocation.getProvider());

            // Order matters: accuracy first, then recency with equal accuracy, then recency from
            // the same provider within 200.
            if(isMoreAccurate) {
                // If the new location is more accurate, use it
                return newLocation;
            }
            else if(isNewer && !isLessAccurate) {
                // If it's newer and at least as accurate, use it
                return newLocation;
            }
            else if(isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                // If it's newer, from the same provider and not significantly less accurate,
                // use the new location
                return newLocation;
            }
        }

        // Reached when the new fix is null, older, or less accurate without qualifying above.
        return currentLocation;
    }


	/**
	 * @param provider1
	 * @param provider2
	 * @return true if the provider names are equals
	 */
	private static boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			// Two null provider names count as the same provider.
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	/**
	 * Return the best provider name matching the criteria
	 * @param criteria
	 * @return the provider name
	 */
	private String getBestProvider(Criteria criteria) {
		// Re-runs onEnable after onDisable cleared the manager. If still unavailable,
		// locationManager remains null.
		if (locationManager == null) {
			onEnable();
		}
		return locationManager.getBestProvider(criteria, false);
	}

	/**
	 * Call the location manager in order to start the appropriate provider.
	 *
	 * @param provider
	 * @param listener
	 * @return true if the updates are requested
	 */
	@SuppressLint("MissingPermission")
	private boolean requestUpdates(String provider, LocationListener listener) {
		EQLog.v(TAG, "start on criteria (" + provider + ")");

		LocationProvider locationProvider;
		try {
			// A null or empty name means no matching provider, so nothing is requested.
			locationProvider = TextUtils.isEmpty(provider) ? null : locationManager.getProvider(provider);

			if (locationProvider == null) {
				EQLog.i(TAG, "Not started for this criteria");
				return false;
			}

			// Updates at most every 100 ms and after at least 1 m of movement.
			locationManager.requestLocationUpdates(locationProvider.getName(), 100, 1, listener);

			EQLog.i(TAG, "Started for this criteria (" + provider + ")");
		}
		catch (SecurityException ex)
		{
			return false;
		}

		return true;
	}

	@Override
	public EQKpiInterface enrichKpi(EQKpiInterface kpi) {
		if (!(kpi instanceof EQGpsKpiPart)) {
			// Only GPS parts can be enriched.
			throw new UnsupportedOperationException();
		}

		return fillKpiPart((EQGpsKpiPart) kpi);
	}

	/**
	 * Enrich a KPI part with the location or just with the status
	 * @param part
	 * @return the enriched part
	 */
	private EQGpsKpiPart fillKpiPart(EQGpsKpiPart part) {


		// Recomputed on every fill, so parts follow the current location settings.
		EQLocationStatus status = checkLocationStatus(getConfig(), appContext, false);

		if (status==EQLocationStatus.BOTH ||
				status==EQLocationStatus.GPS_ONLY ||
				status==EQLocationStatus.NETWORK_ONLY ) {
			// If the location is an old one, ignore it
			if (lastLocation != null) {
				long currentTime = System.currentTimeMillis();
				EQLog.i(TAG, "current time:" + currentTime);
				EQLog.i(TAG, "last time:" + lastLocation.getTime());
				long age = currentTime - lastLocation.getTime();

				// A fix aged two minutes or more leaves the part untouched, status included.
				if (age < 2 * 60 * 1000) {
					EQLog.v(TAG, age + " < " + (2 * 60 * 1000));

					part.setStatus(status);
					part.setAccuracy((double) lastLocation.getAccuracy());
					part.setAltitude(lastLocation.getAltitude());
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && lastLocation.hasVerticalAccuracy()) {
						part.setAltitudeAccuracy((double) lastLocation.getVerticalAccuracyMeters());
					}
					part.setLatitude(lastLocation.getLatitude());
					part.setLongitude(lastLocation.getLongitude());
					part.setProvider(lastLocation.getProvider());
					part.setSpeed(lastLocation.getSpeed());

					// Digit count of the millisecond time. 5,000,000,000,000 has log10 ≈ 12.7,
					// giving 13 digits, which is kept. 10^13 gives 14 digits, and the time becomes
					// null.
					int logTime = (int) Math.log10(lastLocation.getTime()) + 1;

					if (logTime > 13) {
						part.setTime(null);
						EQLog.w(TAG, "In location position for GPS provider, we have a wrong format date :" + lastLocation.getTime());
					} else {
						part.setTime(lastLocation.getTime());
					}

					// Check if the prediction is not null and the confidence is not 0
					if (prediction != null && prediction.getProbability() != 0) {
						// Truncates to two decimals: 0.8765 gives 87, then 0.87.
						float localisationTrust = ((int) (prediction.getProbability() * 100)) / (float) 100;
						String locationPrediction = prediction.getLabel().name();
						part.setDetailedLocation(prediction.getLabelCode());
						part.setLocationConfidence(localisationTrust);

						EQLog.i(TAG, "LOC_IND: " + locationPrediction + ", " + localisationTrust);
					} else {
						// Cleared explicitly so that a reused part carries no earlier prediction.
						part.setDetailedLocation(null);
						part.setLocationConfidence(null);
					}
				}
			}
		}else{
			// Only the status is set. Location fields keep whatever they held.
			part.setStatus(status);
		}
		return part;
	}

	/**
	 * Middleware for having access to the GPS status.
     */
	private class GpsStatusListener implements GpsStatus.Listener {

		@Override
		public void onGpsStatusChanged(int event) {
			EQLog.i(TAG, "Gps status changed to " + event);

			switch (event) {
			case GpsStatus.GPS_EVENT_FIRST_FIX: // After GPS_EVENT_STARTED
				//We have GPS, do nothing.
				break;
			// Satellites are cleared so predictions pause until the next satellite status.
			case GpsStatus.GPS_EVENT_STOPPED:
				// No longer have the gps
				satellites = null;
				break;
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				// Refresh the satellites every time the status changes
				if(locationManager != null)
				{
					// Guarded because onDisable sets the manager to null while this listener can
					// still be called.
					GpsStatus gpsStatus = locationManager.getGpsStatus(null);
					satellites = gpsStatus.getSatellites();
				}
				break;

			default :
				break;
			}
		}
	}

}
