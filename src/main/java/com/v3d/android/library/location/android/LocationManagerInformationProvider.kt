/*
 * Location provider backed by the platform LocationManager, whose parameter type is a list of
 * provider names. Conversion picks the best provider for coarse low-power criteria and, in HIGH
 * mode, also the best for fine high-power criteria, keeping that order without duplicates. start
 * and stop register or remove one listener per listed provider. onParametersChanged applies only
 * the differences between the old and new lists. Each received fix is passed to updateLocation for
 * ranking and callback notification.
 */
package com.v3d.android.library.location.android

import android.Manifest
import android.content.Context
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import androidx.annotation.RequiresPermission
import com.v3d.android.library.location.LocationInformation
import com.v3d.android.library.location.abstracts.AbstractLocationInformationProvider
import com.v3d.android.library.location.abstracts.AbstractLocationInformationProviderCallback
import com.v3d.android.library.location.abstracts.LocationParameters
import com.v3d.android.library.location.abstracts.Mode
import com.v3d.android.library.logger.EQLog

class LocationManagerInformationProvider(context: Context, locationParameters: LocationParameters, private val locationManager: LocationManager? = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager) : AbstractLocationInformationProvider<List<String>>(context, locationParameters) {

    private val listeners = HashMap<String, LocationListener>()

    /**
     * Each read builds a new listener object. startProvider caches one per provider in listeners
     * so that stopProvider can remove that same instance.
     */
    private val listener: LocationListener
        get() {
            return object : LocationListener {

                override fun onLocationChanged(location: Location) {
                    EQLog.v(TAG, "onLocationChanged($location)")
                    updateLocation(location)
                }

                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
                    EQLog.v(TAG, "onStatusChanged($provider, $status, $extras)")
                }

                override fun onProviderEnabled(provider: String) {
                    EQLog.v(TAG, "onProviderEnabled($provider)")
                }

                override fun onProviderDisabled(provider: String) {
                    EQLog.v(TAG, "onProviderDisabled($provider)")
                }
            }
        }

    @RequiresPermission(anyOf = [
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    ])
    override fun start() {
        parameters?.forEach { provider ->
            startProvider(provider)
        }
    }

    @RequiresPermission(anyOf = [
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    ])
    private fun startProvider(provider: String) {
        // Reuses the listener already stored for this provider, otherwise stores a fresh one
        // first.
        val listener = listeners[provider] ?: this.listener.apply {
            listeners[provider] = this
        }
        // Updates are requested with a 100 ms minimum time and a 1 m minimum distance. Nothing is
        // requested when no LocationManager is available.
        locationManager?.requestLocationUpdates(provider, MINIMUM_TIME, MINIMUM_DISTANCE, listener)
    }

    override fun convertParameters(locationParameters: LocationParameters?): List<String>? {
        // LinkedHashSet keeps insertion order and drops duplicates, so when HIGH and LOW criteria
        // resolve to the same provider the list holds it once. The list is empty when neither
        // criteria finds a provider or no manager exists.
        val providers = LinkedHashSet<String>()
        getProvider(Mode.LOW)?.let {
            providers.add(it)
        }
        // A null locationParameters is treated like LOW and yields only the low-power provider.
        if (locationParameters?.mode == Mode.HIGH) {
            getProvider(Mode.HIGH)?.let {
                providers.add(it)
            }
        }
        return providers.toList()
    }

    @RequiresPermission(anyOf = [
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    ])
    override fun stop() {
        parameters?.forEach { provider ->
            stopProvider(provider)
        }
    }

    @RequiresPermission(anyOf = [
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    ])
    private fun stopProvider(provider: String) {
        // Providers never started have no stored listener and are skipped.
        if (listeners[provider] != null) {
            listeners[provider]?.let { locationManager?.removeUpdates(it) }
        }
    }

    @RequiresPermission(anyOf = [
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    ])
    /**
     * Takes the best last-known fix across all configured providers. Providers without one are
     * skipped. The callback gets null when none has a fix.
     */
    override fun getLastLocation(callback: AbstractLocationInformationProviderCallback) {
        var newLocation: LocationInformation? = null
        // Maps each provider to its last known fix, or to null when there is none or no manager.
        var locations : List<LocationInformation?>? = parameters?.map {
            LocationInformation(locationManager?.getLastKnownLocation(it) ?: return@map null)
        }
        // Starts from null, so the first non-null fix is always taken, and each later one replaces
        // it only if isBetterLocation prefers it.
        locations?.filterNotNull()?.forEach { newLocation =
                if (AbstractLocationInformationProvider.isBetterLocation(it, newLocation)) {
                    it
                } else {
                    newLocation
                }
        }
        callback.onLocationRetrieved(newLocation)
    }

    @RequiresPermission(anyOf = [
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    ])
    override fun onParametersChanged(previousParameters: List<String>?, currentParameters: List<String>?) {
        // Example: previous [network] and current [network, gps] stops nothing and starts gps. A
        // null current list stops every previous provider, and a null previous list starts every
        // current one.
        previousParameters?.filter {
            currentParameters?.contains(it) != true
        }?.apply {
            forEach {
                stopProvider(it)
            }
        }
        currentParameters?.filter {
            previousParameters?.contains(it) != true
        }?.apply {
            forEach {
                startProvider(it)
            }
        }
    }

    private fun getProvider(mode: Mode): String? {
        // With enabledOnly set to false, this may return a provider that is currently disabled.
        // Also called from the base constructor, before locationManager is set.
        return (locationManager ?: context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager)?.getBestProvider(getCriteria(mode), false)
    }

    /**
     * The resulting Criteria drive getBestProvider, so HIGH favours a fine, speed-reporting
     * provider and LOW a coarse, low-power one. Neither excludes providers that may incur cost.
     */
    private fun getCriteria(mode: Mode): Criteria {
        val criteria = Criteria()
        when (mode) {
            Mode.HIGH -> {
                criteria.accuracy = Criteria.ACCURACY_FINE
                criteria.powerRequirement = Criteria.POWER_HIGH
                criteria.isSpeedRequired = true
            }
            Mode.LOW -> {
                criteria.accuracy = Criteria.ACCURACY_COARSE
                criteria.powerRequirement = Criteria.POWER_LOW
                criteria.isSpeedRequired = false
                criteria.isAltitudeRequired = false
            }
        }
        criteria.isCostAllowed = true
        return criteria
    }

    companion object {

        // Log
        private const val TAG = "LocationManagerInformationProvider"

        private const val MINIMUM_TIME = 100L // ms
        private const val MINIMUM_DISTANCE = 1f // m
    }
}
