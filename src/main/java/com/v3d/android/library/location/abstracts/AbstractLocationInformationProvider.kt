/*
 * Base for location providers that turn a LocationParameters value into a provider-specific
 * parameter type P and keep the best LocationInformation seen so far. Subclasses supply
 * convertParameters, which runs once during construction and again on each parameter change. They
 * also supply onParametersChanged, which receives the old and new P so running updates can be
 * adjusted. Incoming fixes go through updateLocation, which tags each with the current source and
 * ranks it with isBetterLocation against currentLocationInformation. Every registered callback is
 * told only when the new fix wins.
 */
package com.v3d.android.library.location.abstracts

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.annotation.RequiresPermission
import com.v3d.android.library.core.provider.InformationProvider
import com.v3d.android.library.location.LocationInformation
import com.v3d.android.library.location.LocationInformationProviderCallback

abstract class AbstractLocationInformationProvider<P>(context: Context, locationParameters: LocationParameters?) : InformationProvider<LocationInformationProviderCallback>(context) {

    private var locationParameters: LocationParameters? = locationParameters
    protected var parameters: P? = null
    internal var currentLocationInformation: LocationInformation? = null

    /**
     * Runs inside the base constructor, so convertParameters executes before any subclass property
     * initializers, and overrides cannot rely on their own fields yet.
     */
    init {
        parameters = convertParameters(locationParameters)
    }

    /**
     * Allows to update the [LocationParameters] of this [AbstractLocationInformationProvider]
     * @param locationParameters The new location parameters.
     */
    fun setLocationParameters(locationParameters: LocationParameters) {
        // Data-class equality, so an identical value is ignored. Even when it differs,
        // onParametersChanged fires only if the converted P differs; for example, changing only
        // interval leaves P unchanged in a subclass whose conversion reads only mode.
        if (this.locationParameters != locationParameters) {
            this.locationParameters = locationParameters
            val oldParameters = parameters
            val newParameters = convertParameters(locationParameters)
            if (parameters != newParameters) {
                parameters = newParameters
                onParametersChanged(oldParameters, parameters)
            }
        }
    }

    /**
     * When both network and GPS are enabled the result is FUSED, when one is enabled it is that
     * one's own source, and when neither is it is DISABLED. Null is returned only when no
     * LocationManager service is available.
     */
    fun getSource(): LocationInformation.Source? {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        locationManager?.let {
            val network = it.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            val gps = it.isProviderEnabled(LocationManager.GPS_PROVIDER)
            return when {
                network && gps -> LocationInformation.Source.FUSED
                network -> LocationInformation.Source.NETWORK
                gps -> LocationInformation.Source.GPS
                else -> LocationInformation.Source.DISABLED
            }
        }
        return null
    }

    /**
     * Replaces the current location information with the given [location] if it is better,
     * and notifies the callbacks of the change.
     *
     * @param location The new [Location].
     */
    protected fun updateLocation(location: Location) {
        val lastLocationInformation = currentLocationInformation
        val newLocationInformation = LocationInformation(location, getSource())
        if (isBetterLocation(newLocationInformation, lastLocationInformation)) {
            currentLocationInformation = newLocationInformation
            for (callback in callbacks) {
                callback.onLocationInformationChanged(
                    lastLocationInformation,
                    newLocationInformation
                )
            }
        }
    }

    @RequiresPermission(anyOf = [
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    ])
    abstract fun getLastLocation(callback: AbstractLocationInformationProviderCallback)

    abstract fun convertParameters(locationParameters: LocationParameters?): P?

    abstract fun onParametersChanged(previousParameters: P?, currentParameters: P?)

    companion object {

        private const val TWO_MINUTES = 1000 * 60 * 2

        // Returns whether first should replace second, and a null second always loses. Time deltas
        // are compared against 120000: a delta of 130000 wins outright and -130000 loses outright.
        // Inside that window a smaller accuracy value wins. A newer fix also wins with equal
        // accuracy, or with accuracy larger by at most 200 when it comes from the same provider.
        // Example: delta 60000, accuracy 50 against 30 gives accuracyDelta 20, so it wins only
        // when providers match; 250 against 30 gives 220 and loses.
        fun isBetterLocation(first: LocationInformation, second: LocationInformation?): Boolean {
            if (second == null) {
                return true
            }

            val timeDelta = first.time - second.time
            val isSignificantlyNewer = timeDelta > TWO_MINUTES
            val isSignificantlyOlder = timeDelta < -TWO_MINUTES
            val isNewer = timeDelta > 0

            if (isSignificantlyNewer) {
                return true
            } else if (isSignificantlyOlder) {
                return false
            }

            val accuracyDelta = first.accuracy - second.accuracy
            val isLessAccurate = accuracyDelta > 0
            val isMoreAccurate = accuracyDelta < 0
            val isSignificantlyLessAccurate = accuracyDelta > 200

            val isFromSameProvider = isSameProvider(first.provider, second.provider)
            // Determine location quality using a combination of timeliness and accuracy
            return when {
                isMoreAccurate -> true
                isNewer && !isLessAccurate -> true
                isNewer && !isSignificantlyLessAccurate && isFromSameProvider -> true
                else -> false
            }
        }

        // Null-aware equality, so two null provider names count as the same provider.
        private fun isSameProvider(provider1: String?, provider2: String?): Boolean {
            return if (provider1 == null) {
                provider2 == null
            } else provider1 == provider2
        }
    }
}
