/*
 * Keeps an ordered list of location providers, with one new provider created for each non-null
 * configuration. A fused provider is used when available, otherwise one based on LocationManager.
 * New callbacks attach only to the newest provider and, when permissions are granted, get its last
 * known location straight away. Older providers stay in the list until they have no callbacks
 * left. getLocationInformation picks the best current fix across every remaining provider, and
 * start and stop do nothing.
 */
package com.v3d.android.library.location

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.os.Handler
import androidx.annotation.VisibleForTesting
import com.v3d.android.library.core.provider.ConfigurableInformationProvider
import com.v3d.android.library.location.abstracts.AbstractLocationInformationProvider
import com.v3d.android.library.location.abstracts.AbstractLocationInformationProviderCallback
import com.v3d.android.library.location.abstracts.LocationParameters
import com.v3d.android.library.location.android.LocationManagerInformationProvider
import com.v3d.android.library.location.gls.FusedLocationInformationProvider

/**
 * This class is an information provider of localized user informations
 */
open class LocationInformationProvider
    : ConfigurableInformationProvider<LocationInformationProviderConfiguration, LocationInformationProviderCallback> {

    constructor(context: Context, configuration: LocationInformationProviderConfiguration? = null)
            : super(context, configuration)

    constructor(context: Context, configuration: LocationInformationProviderConfiguration? = null, handler: Handler)
            : super(context, configuration, handler)

    // Ordered oldest to newest; the last element is the active provider for new callbacks.
    @VisibleForTesting
    internal val providers = mutableListOf<AbstractLocationInformationProvider<*>>()

    override fun addCallback(callback: LocationInformationProviderCallback): Boolean {
        // Before any configuration is applied the list is empty, so the callback is refused.
        val provider = providers.lastOrNull() ?: return false
        if (provider.addCallback(callback) && hasRequiredPermissions()) {
            provider.getLastLocation(object: AbstractLocationInformationProviderCallback() {
                override fun onLocationRetrieved(locationInformation: LocationInformation?) {
                    // The last-location answer may arrive after the callback was removed, so
                    // delivery is checked against every provider's callbacks.
                    if (containsCallback(callback) && locationInformation != null)
                        callback.onLocationInformationChanged(null, locationInformation)
                }
            })
        }
        return true
    }
    private fun containsCallback(callback: LocationInformationProviderCallback)
            = providers.any { it.callbacks.contains(callback) }
    // count is used instead of any so that removal runs on every provider rather than stopping at
    // the first match.
    override fun removeCallback(callback: LocationInformationProviderCallback)
            = (providers.count { it.removeCallback(callback) } > 0)
                .also { if (it) cleanProviders(providers) }

    // filter in getDirtyProviders copies the candidates into a new list, so removing them from
    // providers does not alter the view being filtered.
    @VisibleForTesting
    internal fun cleanProviders(providers: MutableList<AbstractLocationInformationProvider<*>>)
            = synchronized(providers) { getDirtyProviders(providers).forEach {
                providers.remove(it)
        } }
    // The newest provider is never dirty. For [A, B, C], where A has no callbacks and B has one,
    // the candidates are [B, A] and the result is [A]. A list of one or zero gives an empty list.
    internal fun getDirtyProviders(providers: MutableList<AbstractLocationInformationProvider<*>>) = providers.run {
        if (size > 1)
            subList(0, size - 1).asReversed()
                    .filter { it.callbacks.isEmpty() }
        else
            emptyList()
    }
    // Starts from null, so the first current fix is compared against null. The result is null when
    // no provider has a current location.
    fun getLocationInformation() = providers.mapNotNull { it.currentLocationInformation }
            .fold(null as LocationInformation?) { filtered, current ->
                if (AbstractLocationInformationProvider.isBetterLocation(current, filtered)) current else filtered }
    override fun start() { /* do nothing */ }
    override fun stop() { /* do nothing */ }
    override fun anyOfPermissions() = arrayOf(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION)

    override fun onConfigurationChanged(previousConfiguration: LocationInformationProviderConfiguration?,
                                        currentConfiguration: LocationInformationProviderConfiguration?) {
        synchronized(providers) {
            // A null configuration adds no provider, but the base class is still notified below.
            currentConfiguration?.run {
                val provider = LocationParameters(mode).let {
                    if (FusedLocationInformationProvider.isAvailable(context))
                        FusedLocationInformationProvider(context, it)
                    else
                        LocationManagerInformationProvider(context, it)
                }
                // Adding before cleaning makes the new provider last, so cleanProviders never
                // removes it.
                providers.add(provider)
                cleanProviders(providers)
            }
        }
        super.onConfigurationChanged(previousConfiguration, currentConfiguration)
    }
}
