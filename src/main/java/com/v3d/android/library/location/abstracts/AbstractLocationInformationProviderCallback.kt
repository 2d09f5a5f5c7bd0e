/*
 * A single abstract method; FusedLocationInformationProvider passes null when there is no last
 * location or no location service.
 */
package com.v3d.android.library.location.abstracts

import com.v3d.android.library.location.LocationInformation

/**
 * Receives the answer of [AbstractLocationInformationProvider.getLastLocation].
 */
abstract class AbstractLocationInformationProviderCallback {
    abstract fun onLocationRetrieved(locationInformation: LocationInformation?)
}
