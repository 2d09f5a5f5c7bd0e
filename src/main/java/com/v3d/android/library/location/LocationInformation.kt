/*
 * Holds one location fix as an immutable value: accuracy, altitude, bearing, coordinates,
 * provider, speed and time, tagged with a Source. The secondary constructor copies these fields
 * from an Android Location and, when no source is passed, derives one from the provider name.
 */
package com.v3d.android.library.location

import android.location.Location
import android.location.LocationManager

/**
 * This class is a data of localized informations
 */
data class LocationInformation(val accuracy: Float, val altitude: Double, val bearing: Float, val latitude: Double,
                               val longitude: Double, val provider: String?, val speed: Float, val time: Long,
                               val source: Source) {
    constructor(location: Location, source: Source? = null): this(location.accuracy, location.altitude, location.bearing,
            location.latitude, location.longitude, location.provider, location.speed, location.time,
            source ?: Source.getSource(location.provider))

    override fun toString() = "LocationInformation(source=$source, accuracy=$accuracy, altitude=$altitude, " +
            "bearing=$bearing, latitude=$latitude, longitude=$longitude, provider=$provider, speed=$speed, time=$time)"

    enum class Source {
        DISABLED, NETWORK, GPS, FUSED;

        companion object {
            const val FUSED_PROVIDER = "fused"
            /**
             * Maps the standard GPS and network provider names and "fused" to their sources; null
             * or any other name, including an unknown provider, becomes DISABLED.
             */
            fun getSource(provider: String?) = when(provider) {
                LocationManager.GPS_PROVIDER -> GPS
                LocationManager.NETWORK_PROVIDER -> NETWORK
                FUSED_PROVIDER -> FUSED
                else -> DISABLED
            }
        }
    }
}
