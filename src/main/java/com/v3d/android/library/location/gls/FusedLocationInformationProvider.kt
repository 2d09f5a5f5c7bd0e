/*
 * Drives LocationManager's fused provider. start registers one shared listener for updates at the
 * parameters' interval, stop removes it, and getLastLocation answers at once from the last known
 * fix. Each update is handed to updateLocation. When the location service is missing, every call
 * does nothing, and getLastLocation reports null.
 */
package com.v3d.android.library.location.gls

import android.Manifest
import android.content.Context
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import androidx.annotation.RequiresPermission
import com.v3d.android.library.location.LocationInformation
import com.v3d.android.library.location.abstracts.AbstractLocationInformationProvider
import com.v3d.android.library.location.abstracts.AbstractLocationInformationProviderCallback
import com.v3d.android.library.location.abstracts.LocationParameters

/**
 * Location from the device's fused location provider, which combines GPS, Wi-Fi and cell, at the
 * interval of the [LocationParameters].
 */
class FusedLocationInformationProvider(context: Context, locationParameters: LocationParameters, private val locationManager: LocationManager? = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager) : AbstractLocationInformationProvider<LocationParameters>(context, locationParameters) {

    /**
     * A single listener for the provider's whole life, so the removeUpdates in stop finds the same
     * object that start registered.
     */
    private val listener = LocationListener { updateLocation(it) }

    @RequiresPermission(anyOf = [
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    ])
    override fun start() {
        parameters?.let {
            // A minimum distance of 0 means that only time paces the updates; without parameters,
            // start registers nothing.
            locationManager?.requestLocationUpdates(LocationInformation.Source.FUSED_PROVIDER, it.interval, 0f, listener)
        }
    }

    @RequiresPermission(anyOf = [
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    ])
    override fun stop() {
        locationManager?.removeUpdates(listener)
    }

    @RequiresPermission(anyOf = [
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    ])
    override fun getLastLocation(callback: AbstractLocationInformationProviderCallback) {
        // Answers synchronously on the caller's thread; a missing service or the lack of a cached
        // fix gives null to the callback.
        callback.onLocationRetrieved(locationManager?.getLastKnownLocation(LocationInformation.Source.FUSED_PROVIDER)?.let {
            LocationInformation(it)
        })
    }

    /**
     * The parameters need no translation, so they are passed through unchanged, null included.
     */
    override fun convertParameters(locationParameters: LocationParameters?) = locationParameters

    // Requesting again with the same listener replaces the running request's interval.
    @RequiresPermission(anyOf = [
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    ])
    override fun onParametersChanged(previousParameters: LocationParameters?, currentParameters: LocationParameters?) {
        // Only a running provider registers again, with whatever start reads from parameters; a
        // stopped one registers nothing here.
        if (running) start()
    }

    companion object {
        /**
         * Requires API level S, where LocationManager.hasProvider exists, and a location service
         * that lists the fused provider; the == true turns a missing service into false.
         */
        fun isAvailable(context: Context) = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                (context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager)?.hasProvider(LocationInformation.Source.FUSED_PROVIDER) == true
    }
}
