/*
 * Listens for telephony callbacks and passes each change to a RadioInformationManager, which
 * stores the radio state and computes cell, location and signal data, returning a Future for the
 * asynchronous work. Changes to service state and to the user's mobile data setting go to
 * overridable hooks. Each hook receives the previous and current values, and the call is made
 * while holding this listener's lock. The cell and signal callbacks read network type, signal
 * strength, service state and operator through TelephonyManagerHelper, using the context from the
 * SIM provider. When the manager is null, nothing is computed and the async methods return null.
 */
package com.v3d.android.library.radio.radio

import android.os.Build
import android.telephony.CellInfo
import android.telephony.CellLocation
import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.SignalStrength
import android.telephony.TelephonyManager

import androidx.annotation.CallSuper
import androidx.annotation.RequiresApi

import com.v3d.android.library.logger.EQLog
import com.v3d.android.library.radio.radio.helper.TelephonyManagerHelper

import java.util.concurrent.Future

/**
 * Provides callbacks for radio-based information and computes it in order to populate events
 * by starting asynchronous tasks.
 *
 * @param telephonyManager the [TelephonyManager] instance used internally to get telephonic information
 * @param radioSimInformationProvider an implementation that maps radio-based information about SIM to current device.
 * @property radioInformationManager the [RadioInformationManager] store and compute information
 */
@Suppress("MemberVisibilityCanBePrivate")
open class RadioPhoneStateListener(private val telephonyManager: TelephonyManager,
                                   private val radioInformationManager: RadioInformationManager?,
                                   private val radioSimInformationProvider: RadioSimInformationProvider) : PhoneStateListener() {

    companion object {
        const val TAG = "RadioPhoneStateListener"
    }

    // region Properties
    var userMobileDataEnabled: Boolean? = null
        /**
         * Stays null until the first onUserMobileDataStateChanged callback, and only that callback
         * changes it.
         */
        private set
    // endregion

    // region Override user-defined data change
    final override fun onServiceStateChanged(serviceState: ServiceState?) {
        super.onServiceStateChanged(serviceState)

        EQLog.v(TAG, "onServiceStateChanged($serviceState)")

        // The previous state is read from the manager before the new one is stored. It is null
        // when the manager is null or has not stored a state yet.
        val ss = radioInformationManager?.serviceState

        // Notify the change and store the new state atomically
        synchronized(this) {
            // The hook runs before the store, so the manager still holds the old state while the
            // hook executes.
            onServiceStateChanged(
                    ss,
                    serviceState
            )
            radioInformationManager?.serviceState = serviceState
        }
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    override fun onCellInfoChanged(cellInfos: MutableList<out CellInfo>?) {
        super.onCellInfoChanged(cellInfos)

        EQLog.v(TAG, "onCellInfoChanged($cellInfos)")

        // The returned Future is dropped, so this callback does not wait for the computation.
        onCellInfoChangedAsync(cellInfos)
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun onCellInfoChangedAsync(cellInfos: MutableList<out CellInfo>?): Future<*>? {
        // A null list returns null without reaching the manager.
        return cellInfos?.let {
            return computeCellInfos(it)
        }
    }

    /**
     * Store and compute cellular infos among [cellInfos]
     */
    internal fun computeCellInfos(cellInfos: MutableList<out CellInfo>?): Future<*>? {
        val context = radioSimInformationProvider.context
        // Network type, signal strength and service state are read fresh at call time. The result
        // is null when the manager is null.
        return radioInformationManager?.computeCellInfos(
                cellInfos,
                TelephonyManagerHelper.getNetworkType(context, telephonyManager),
                TelephonyManagerHelper.getSignalStrength(telephonyManager),
                TelephonyManagerHelper.getServiceState(context, telephonyManager, radioInformationManager)
        )
    }

    final override fun onCellLocationChanged(cellLocation: CellLocation) {
        super.onCellLocationChanged(cellLocation)

        EQLog.v(TAG, "onCellLocationChanged($cellLocation)")

        onCellLocationChangedAsync(cellLocation)
    }

    fun onCellLocationChangedAsync(cellLocation: CellLocation?): Future<*>? {
        // This information can be populated asynchronously
        val context = radioSimInformationProvider.context

        // The argument order differs from computeCellInfos: signal strength comes before network
        // type, and the network operator is added.
        return radioInformationManager?.computeCellLocation(
                cellLocation,
                TelephonyManagerHelper.getSignalStrength(telephonyManager),
                TelephonyManagerHelper.getNetworkType(context, telephonyManager),
                telephonyManager.networkOperator, TelephonyManagerHelper.getServiceState(context, telephonyManager, radioInformationManager))
    }

    final override fun onSignalStrengthsChanged(signalStrength: SignalStrength) {
        super.onSignalStrengthsChanged(signalStrength)

        EQLog.v(TAG, "onSignalStrengthsChanged($signalStrength)")

        val context = radioSimInformationProvider.context

        // The cell location is read fresh from the helper rather than taken from a callback, and
        // any Future the manager returns is not kept.
        radioInformationManager?.computeSignalStrength(
                TelephonyManagerHelper.getCellLocation(context, telephonyManager),
                signalStrength,
                TelephonyManagerHelper.getNetworkType(context, telephonyManager),
                telephonyManager.networkOperator,
                TelephonyManagerHelper.getServiceState(context, telephonyManager, radioInformationManager)
        )
    }

    final override fun onUserMobileDataStateChanged(enabled: Boolean) {
        super.onUserMobileDataStateChanged(enabled)

        EQLog.v(TAG, "onUserMobileDataStateChanged($enabled)")

        synchronized(this) {
            // The first callback always reaches the hook with a null previous value. For example,
            // null→true notifies, true→true is skipped, and true→false notifies.
            if (userMobileDataEnabled == null || userMobileDataEnabled != enabled) {
                onUserMobileDataStateChanged(
                        userMobileDataEnabled,
                        enabled
                )
                userMobileDataEnabled = enabled
            }
        }
    }
    // endregion

    // region Update methods
    /**
     * Notify each data change that occurs
     */
    @CallSuper
    open fun onServiceStateChanged(previousServiceState: ServiceState?, currentServiceState: ServiceState?) {/* Nothing to do */}

    /**
     * This hook is called only on a real change and while holding this listener's lock, so slow
     * work here delays the other synchronized callbacks.
     */
    open fun onUserMobileDataStateChanged(previousUserMobileDataState: Boolean?, currentUserMobileDataState: Boolean) {/* Nothing to do */}
    // endregion
}
