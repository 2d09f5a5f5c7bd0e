/*
 * Describes a located point with optional postal details. The Builder takes the required
 * coordinates up front and sets the four address fields in one optional step.
 */
package com.v3d.android.library.ticket.model

import java.io.Serializable

/**
 * Where the ticket's issue happened; [radius] is the accuracy in metres.
 */
data class Position(
    val latitude: Double,
    val longitude: Double,
    val radius: Float,
    val address: String?,
    val zipCode: String?,
    val city: String?,
    val countryCode: String?
) : Serializable {

    /**
     * Without a call to withAddress, all four address fields stay null.
     */
    class Builder(private val latitude: Double, private val longitude: Double, private val radius: Float) {
        private var address: String? = null
        private var city: String? = null
        private var zipCode: String? = null
        private var countryCode: String? = null

        /**
         * Sets all four fields together, overwriting earlier values, so passing nulls clears them;
         * returns the same builder for chaining.
         */
        fun withAddress(address: String?, city: String?, zipCode: String?, countryCode: String?) = apply {
            this.address = address
            this.city = city
            this.zipCode = zipCode
            this.countryCode = countryCode
        }

        /**
         * Arguments follow the constructor order, with zipCode before city, which is the reverse
         * of withAddress.
         */
        fun build() = Position(latitude, longitude, radius, address, zipCode, city, countryCode)
    }
}
