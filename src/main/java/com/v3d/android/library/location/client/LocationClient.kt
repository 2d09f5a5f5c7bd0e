package com.v3d.android.library.location.client

import android.os.Handler
import android.os.Looper
import com.v3d.android.library.location.LocationInformation
import com.v3d.android.library.location.LocationInformationProvider
import com.v3d.android.library.location.gls.activity.ActivityInformation
import com.v3d.android.library.location.gls.activity.ActivityInformationProvider
import com.v3d.android.library.logger.EQLog
import java.util.Collections

/**
 * A location client creates and tracks [LocationRequest]s
 *
 * @param [locationInformationProvider] The location information provider
 * @param [activityInformationProvider] The activity information provider
 */
class LocationClient(private val locationInformationProvider: LocationInformationProvider,
                     private val activityInformationProvider: ActivityInformationProvider) {

    /**
     * Insertion-ordered; membership decides whether a request is live. add() and remove() return
     * false for a request already present or already gone, so registration and the finish callback
     * each happen once.
     */
    internal val requests: MutableSet<LocationRequest> = Collections.synchronizedSet(LinkedHashSet())

    /**
     * Create a manual request instance
     *
     * @param timeout The timeout of the request. If null, the request will be infinite
     * @param accuracy The required best accuracy
     * @param activity Set to true to wait for [com.v3d.android.library.location.gls.activity.ActivityInformation]
     * @param looper The looper for callbacks
     * @param callback The callback
     *
     * @see [LocationRequest]
     * @see [createDefaultGpsRequest]
     * @see [createDefaultActivityRequest]
     */
    fun createRequest(timeout: Long? = null, accuracy: Int? = null, activity: Boolean = false, looper: Looper? = null, callback: LocationRequest.Callback?): LocationRequest =
            LocationRequest(timeout, accuracy, activity, looper, getCallback(callback))

    /**
     * Create a default GPS request
     *
     * @return [LocationRequest]
     *
     * @param looper The looper for callbacks
     * @param callback The callback
     *
     * @see [LocationRequest]
     * @see [createRequest]
     * @see [createDefaultActivityRequest]
     */
    fun createDefaultGpsRequest(looper: Looper? = null, callback: LocationRequest.Callback?) =
            createRequest(accuracy = 0, looper = looper, callback = callback)

    /**
     * Create a default activity request
     *
     * @return [LocationRequest]
     *
     * @param looper The looper for callbacks
     * @param callback The callback
     *
     * @see [LocationRequest]
     * @see [createRequest]
     * @see [createDefaultActivityRequest]
     */
    fun createDefaultActivityRequest(looper: Looper? = null, callback: LocationRequest.Callback?) =
            createRequest(activity = true, looper = looper, callback = callback)

    /**
     * Each call builds a new wrapper, so two requests never share a callback object and thus never
     * compare equal. A null callback still gets the bookkeeping below.
     */
    private fun getCallback(callback: LocationRequest.Callback?) = object: LocationRequest.Callback() {

        override fun onNewLocationInformation(previousLocationInformation: LocationInformation?, currentLocationInformation: LocationInformation?) {
            EQLog.v(TAG, "onNewLocationInformation($previousLocationInformation, $currentLocationInformation)")
            callback?.onNewLocationInformation(previousLocationInformation, currentLocationInformation)
        }

        override fun onNewActivityInformation(activityInformation: ActivityInformation) {
            EQLog.v(TAG, "onNewActivityInformation($activityInformation)")
            callback?.onNewActivityInformation(activityInformation)
        }

        // A request that was never added, or has already finished, fails the remove, and its
        // caller is never told.
        override fun onRequestFinished(locationRequest: LocationRequest, locationInformation: LocationInformation?, activityInformation: ActivityInformation?) {
            // When request is finished, remove it. when remove succeed the callback can be executed
            if (requests.remove(locationRequest)) {
                locationInformationProvider.removeCallback(locationRequest.locationInformationProviderCallback)
                if (locationRequest.activity) {
                    activityInformationProvider.removeCallback(locationRequest.activityInformationProviderCallback)
                }

                EQLog.v(TAG, "onRequestFinished($locationRequest, $locationInformation, $activityInformation) to $callback")
                // With no looper the callback runs on whichever thread finished the request: the
                // timer thread, a provider thread or the stop() caller.
                locationRequest.looper?.let {
                    // A looper whose thread has ended would never run the posted message, so the
                    // callback is invoked inline instead.
                    if (!it.thread.isAlive) {
                        callback?.onRequestFinished(locationRequest, locationInformation, activityInformation)
                        return
                    }

                    Handler(it).post { callback?.onRequestFinished(locationRequest, locationInformation, activityInformation) }
                } ?: callback?.onRequestFinished(locationRequest, locationInformation, activityInformation)
            }
        }
    }

    /**
     * Add a request
     *
     * @see [createRequest]
     * @see [createDefaultGpsRequest]
     * @see [createDefaultActivityRequest]
     */
    fun addRequest(locationRequest: LocationRequest) {
        if (requests.add(locationRequest)) {
            EQLog.i(TAG, "Did add request $locationRequest")

            // Location updates are only wired when an accuracy is given. Without one, the request
            // can end only by timeout or stop(), because completion also needs a met accuracy.
            locationRequest.takeIf { it.accuracy != null }?.also {
                locationInformationProvider.addCallback(it.locationInformationProviderCallback)
            }

            locationRequest.takeIf { it.activity }?.also {
                activityInformationProvider.addCallback(it.activityInformationProviderCallback)
            }

            locationRequest.startTimeoutTimer()
        }
    }

    companion object {
        const val TAG = "LocationClient"
    }
}
