package com.v3d.android.library.location.client

import android.os.Looper
import com.v3d.android.library.location.LocationInformation
import com.v3d.android.library.location.LocationInformationProviderCallback
import com.v3d.android.library.location.abstracts.AbstractLocationInformationProvider
import com.v3d.android.library.location.gls.activity.ActivityInformation
import com.v3d.android.library.location.gls.activity.ActivityInformationProviderCallback
import com.v3d.android.library.logger.EQLog
import java.util.Timer
import java.util.TimerTask

/**
 * A location request is a class designed to send location and activity information
 * It's meant to be use within [LocationClient]
 *
 * @param [duration] The timeout of the request. If null, the request will be infinite
 * @param [accuracy] The required best accuracy
 * @param [activity] Set to true to wait for [com.v3d.android.library.location.gls.activity.ActivityInformation]
 * @param [looper] The looper for callbacks
 * @param [callback] The callback
 *
 * @see [LocationClient]
 */
class LocationRequest internal constructor(private val duration: Long?, val accuracy: Int?, val activity: Boolean, val looper: Looper?, callback: Callback) {

    /**
     * The internal [Timer]
     */
    internal val timer = Timer()

    /**
     * Cleared once the request finishes, so later events and repeated stop() or timeout calls
     * reach nobody.
     */
    private var _callback: Callback? = callback

    private var bestLocationInformation: LocationInformation? = null
    private var activityInformation: ActivityInformation? = null

    /**
     * The internal instance of [LocationInformationProviderCallback]
     */
    val locationInformationProviderCallback = object : LocationInformationProviderCallback {
        override fun onLocationInformationChanged(previousLocationInformation: LocationInformation?, currentLocationInformation: LocationInformation) {
            // Captured before overwriting, so the callback gets the previous best fix rather than
            // the provider's previous one.
            val previousBestLocation = bestLocationInformation

            if (AbstractLocationInformationProvider.isBetterLocation(currentLocationInformation, previousBestLocation)) {
                bestLocationInformation = currentLocationInformation
                _callback?.onNewLocationInformation(previousBestLocation, currentLocationInformation)
                handleEvent(false)
            }
        }
    }

    /**
     * The internal instance of [ActivityInformationProviderCallback]
     */
    val activityInformationProviderCallback = object : ActivityInformationProviderCallback {
        override fun onActivityDetected(activityInformation: ActivityInformation) {
            this@LocationRequest.activityInformation = activityInformation
            _callback?.onNewActivityInformation(activityInformation)
            handleEvent(false)
        }
    }

    /**
     * Start the request timeout timer
     */
    fun startTimeoutTimer() {
        EQLog.i(TAG, "Will start $this timer with $duration")

        // A null, zero or negative duration schedules nothing. The request then runs until its
        // criteria are met or stop() is called.
        duration?.takeIf { it > 0 }?.also { timeout ->
            timer.schedule(object : TimerTask() {
                override fun run() {
                    // Runs on the Timer's own background thread.
                    handleEvent(isTimeout = true)
                }
            }, timeout)
        }
    }

    /**
     * Stop and finish the [LocationRequest]
     *
     * @see [Callback.onRequestFinished]
     */
    fun stop() {
        // Stop timer
        timer.cancel()

        // Manage timeout
        handleEvent(true)
    }

    private fun handleEvent(isTimeout: Boolean) {
        // Serializes the timer thread, provider callbacks and stop() so the completion check and
        // finish cannot interleave.
        synchronized(this) {
            // Timeout and stop() finish regardless of criteria.
            if (isTimeout) {
                finishRequest()
            } else {
                // Met when activity was not requested. Otherwise it needs a detected type other
                // than UNKNOWN, and no detection yet counts as unmet.
                val hasRequiredActivity = !activity || activityInformation?.activityType?.let { it != ActivityInformation.ActivityType.UNKNOWN } ?: false
                // Smaller is better: with accuracy 50, a best fix of 30 completes and 80 does not.
                // No required accuracy, or no fix yet, counts as unmet.
                val hasRequiredAccuracy = accuracy?.let { accuracy -> bestLocationInformation?.accuracy?.let { it <= accuracy } } ?: false
                if (hasRequiredActivity && hasRequiredAccuracy) finishRequest()
            }
        }
    }

    private fun finishRequest() {
        EQLog.i(TAG, "Finish $this")
        _callback?.onRequestFinished(this, bestLocationInformation, activityInformation)
        _callback = null
    }

    override fun toString(): String {
        return "LocationRequest(duration=$duration, accuracy=$accuracy, activity=$activity, hash=${hashCode()})"
    }

    /**
     * _callback is left out so the hash does not change when it is cleared, keeping the request
     * findable in LocationClient's set. Equal requests still hash alike.
     */
    override fun hashCode(): Int {
        var result = duration?.hashCode() ?: 0
        result = 31 * result + (accuracy ?: 0)
        result = 31 * result + activity.hashCode()
        result = 31 * result + (looper?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as LocationRequest

        if (duration != other.duration) return false
        if (accuracy != other.accuracy) return false
        if (activity != other.activity) return false
        if (looper != other.looper) return false
        // Wrappers from LocationClient are distinct per request, so requests built by separate
        // calls are unequal even with identical parameters.
        if (_callback != other._callback) return false

        return true
    }

    /**
     * The [LocationClient] callback
     *
     * @see [LocationInformationProviderCallback]
     * @see [ActivityInformationProviderCallback]
     */
    abstract class Callback {

        /**
         * Called when [LocationInformation] changed
         *
         * @param [previousLocationInformation] [LocationInformation] before the latest one
         * @param [currentLocationInformation] The latest [LocationInformation] reported
         */
        open fun onNewLocationInformation(previousLocationInformation: LocationInformation?, currentLocationInformation: LocationInformation?) {}

        /**
         * Called when [ActivityInformation] changed
         *
         * @param [activityInformation] The latest [ActivityInformation] reported
         */
        open fun onNewActivityInformation(activityInformation: ActivityInformation) {}

        /**
         * Called when the request is finished
         *
         * @param [locationRequest] [LocationRequest] finished / stopped
         * @param [locationInformation] The best location available
         * @param [activityInformation] The last activity available
         */
        abstract fun onRequestFinished(locationRequest: LocationRequest, locationInformation: LocationInformation?, activityInformation: ActivityInformation?)
    }

    companion object {
        const val TAG = "LocationRequest"
    }
}
