package com.v3d.android.library.core.configuration

import com.v3d.android.library.core.OpenForTesting
import java.io.Serializable

@OpenForTesting
data class GpsConfiguration (
		val status: Int = GPS_STATUS_DISABLED_SCENARIO,
        /**
         * Indicate interval in ms for GPS search.
         */
		val searchTime: Long  = -1L,
        /**
         * Indicate GPS accuracy. Higher number represent lowest accuracy.
         */
		val accuracy: Int  = -1,
        /**
         * Search mode when enabling GPS.<br/><br/>
         * 0 = Low (save the battery)<br/>
         * 1 = Full (search with all available sensors)<br/>
         */
		val mode: Int  = -1,
        /**
         * SDK trigger to use GPS.<br/><br/>
         * 3 = Get a valid GPS location at any time during a data session<br/>
         * 4 = Trigger GPS only at specific time during a data session, after receiving an event (webTrig event)
         */
		val locationTrigger: Int  = -1,
        /**
         * True if GPS activity is enabled
         */
		@get:JvmName("isActivityEnabled")
		val activityEnabled: Boolean  = false) : Serializable {


	/**
	 * True if this configuration is enabled
	 */
	val isEnabled: Boolean
		get() = this.status == GPS_STATUS_ENABLED

	/**
	 * The javaClass check means a subclass instance never equals a plain GpsConfiguration.
	 * isEnabled is derived from status, so it is not compared.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (javaClass != other?.javaClass) return false

		other as GpsConfiguration

		if (status != other.status) return false
		if (searchTime != other.searchTime) return false
		if (accuracy != other.accuracy) return false
		if (mode != other.mode) return false
		if (locationTrigger != other.locationTrigger) return false
		return activityEnabled == other.activityEnabled
	}

	/**
	 * Uses the same fields as equals, so equal configurations always hash equally.
	 */
	override fun hashCode(): Int {
		var result = status
		result = 31 * result + searchTime.hashCode()
		result = 31 * result + accuracy
		result = 31 * result + mode
		result = 31 * result + locationTrigger
		result = 31 * result + activityEnabled.hashCode()
		return result
	}

	/**
	 * Only GPS_STATUS_ENABLED makes isEnabled true. The default status is
	 * GPS_STATUS_DISABLED_SCENARIO.
	 */
	companion object {

		/**
		 * User disabled GPS
		 */
		const val GPS_STATUS_DISABLED_USER = 3
		/**
		 * Normal GPS configuration
		 */
		const val GPS_STATUS_ENABLED = 1
		/**
		 * Scenario disabled GPS
		 */
		const val GPS_STATUS_DISABLED_SCENARIO = 2

		const val GPS_MODE_FULL = 1
		const val GPS_MODE_LOW = 0

		const val GPS_TRIGGER_ALWAYS = 3
		const val GPS_TRIGGER_ON_EVENT = 4
	}
}
