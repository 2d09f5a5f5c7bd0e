/*
 * Publishes a per-subscription list of RadioInformation snapshots to registered callbacks. Each
 * snapshot is built from cell information, service state, data state and SIM details. The
 * constructor resolves a TelephonyManager for the subscription, then builds a
 * RadioInformationManager, a phone state listener and a timer around it; all three stay null when
 * no TelephonyManager exists. start seeds the listener with current cell data and registers it for
 * the events whose permissions are granted, and softReboot re-registers whenever that
 * permission-derived event mask changes. Listener and manager callbacks all lead to
 * notifyCallbacks, which rebuilds the list on the handler and notifies only when it differs from
 * the last published one.
 */
package com.v3d.android.library.radio.radio

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.TelephonyManager
import androidx.annotation.NonNull
import androidx.annotation.VisibleForTesting
import androidx.core.content.ContextCompat
import com.v3d.android.library.core.extensions.post
import com.v3d.android.library.core.provider.InformationProvider
import com.v3d.android.library.core.reflection.ReflectionFactory
import com.v3d.android.library.logger.EQLog
import com.v3d.android.library.radio.radio.helper.DataStatusHelper
import com.v3d.android.library.radio.radio.helper.NetworkStatusHelper
import com.v3d.android.library.radio.radio.helper.NetworkTypeHelper
import com.v3d.android.library.radio.radio.helper.TelephonyManagerHelper
import com.v3d.android.library.radio.radio.model.CellInformation
import com.v3d.android.library.radio.radio.model.DataStatus
import com.v3d.android.library.radio.radio.model.RadioInformation
import com.v3d.android.library.radio.radio.processing.factory.RadioProcessorRepository
import com.v3d.android.library.radio.sim.SimInformationProvider
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class RadioSimInformationProvider(
    context: Context,
    radioProcessorRepository: RadioProcessorRepository,
    carrierAggregation4GBroadcastReceiver: CarrierAggregation4GBroadcastReceiver,
    private val simInformationProvider: SimInformationProvider,
    internal val subscriptionIdentifier: Int?,
    private val reflectionFactory: ReflectionFactory
) : InformationProvider<RadioInformationProviderCallback>(context), RadioInformationManager.Callback {

    /**
     * Last list handed to callbacks. It starts empty and is replaced only inside notifyCallbacks
     * under the instance lock, and readers get copies of it.
     */
    private var _radioInformations: MutableList<RadioInformation> = mutableListOf()

    /**
     * Event bitmask currently passed to listen. A value of 0 means nothing is registered; stop
     * restores 0 so the next softReboot registers again.
     */
    private var events = 0

    private val defaultTelephonyManager: TelephonyManager? =
        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?

    private val telephonyManager: TelephonyManager? = when {
        // On N and above with a subscription id, the platform method is called directly. With a
        // null subscription id the else branch runs and ends up returning the default manager.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && subscriptionIdentifier != null -> {
            defaultTelephonyManager?.createForSubscriptionId(subscriptionIdentifier)
        }

        else -> {
            // Below N the same method is reached through reflection, and the helper is only
            // requested when a default manager exists.
            val reflectionHelper = defaultTelephonyManager?.let {
                reflectionFactory.getReflectionHelper(TelephonyManager::class.java)
            }
            val byDefault = defaultTelephonyManager
            // Falls back to the default telephony manager when no subscription-specific one can be created
            (if (byDefault == null || reflectionHelper == null || subscriptionIdentifier == null) {
                null
            } else {
                reflectionHelper.getValue(
                    byDefault,
                    "createForSubscriptionId",
                    "createForSubscriptionId",
                    arrayOf(Int::class.java),
                    subscriptionIdentifier
                ) as TelephonyManager?
            }) ?: defaultTelephonyManager
        }
    }

    /**
     * Gets its own single-thread executor and reports cell changes back through
     * onCellInformationsChanged and onCellInformationChanged.
     */
    internal val radioInformationManager: RadioInformationManager? =
        telephonyManager?.let {
            RadioInformationManager(
                context,
                it,
                radioProcessorRepository,
                carrierAggregation4GBroadcastReceiver,
                Executors.newSingleThreadExecutor(),
                this@RadioSimInformationProvider
            )
        }

    internal val radioPhoneStateListener: RadioPhoneStateListener? = telephonyManager?.let {
        // The anonymous subclass keeps the base listener behaviour by calling super first. It then
        // forwards service-state and user-data changes to this provider so they reach
        // notifyCallbacks.
        object : RadioPhoneStateListener(
            it,
            radioInformationManager,
            this@RadioSimInformationProvider
        ) {
            override fun onServiceStateChanged(
                previousServiceState: ServiceState?,
                currentServiceState: ServiceState?
            ) {
                super.onServiceStateChanged(previousServiceState, currentServiceState)
                this@RadioSimInformationProvider.onServiceStateChanged(
                    previousServiceState,
                    currentServiceState
                )
            }

            override fun onUserMobileDataStateChanged(
                previousUserMobileDataState: Boolean?,
                currentUserMobileDataState: Boolean
            ) {
                super.onUserMobileDataStateChanged(
                    previousUserMobileDataState,
                    currentUserMobileDataState
                )
                this@RadioSimInformationProvider.onUserMobileDataStateChanged(
                    previousUserMobileDataState,
                    currentUserMobileDataState
                )
            }
        }
    }

    /**
     * Non-null exactly when telephonyManager is non-null, since the listener is created under the
     * same condition.
     */
    internal val radioInformationProviderTimer: RadioInformationProviderTimer? =
        if (telephonyManager == null || radioPhoneStateListener == null) {
            null
        } else {
            RadioInformationProviderTimer(
                context,
                telephonyManager,
                radioInformationManager
            )
        }

    override fun requiredPermissions() = arrayOf(Manifest.permission.READ_PHONE_STATE)

    override fun anyOfPermissions() = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    )

    @Synchronized
    override fun start() {
        // The timer starts even when no listener exists; the seeding and registration below need
        // both the listener and the manager.
        radioInformationProviderTimer?.start()

        val listener = radioPhoneStateListener
        val telephonyManager = telephonyManager
        if (listener != null && telephonyManager != null) {
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                // Seeds the listener with the current cell location and, from JELLY_BEAN_MR1, the
                // full cell info list, waiting at most one second on each returned future. A
                // timeout or any other exception is only logged, and registration still happens
                // through softReboot.
                try {
                    val cellLocation =
                        TelephonyManagerHelper.getCellLocation(context, telephonyManager)
                    EQLog.v(TAG, "Will start with $cellLocation")
                    listener.onCellLocationChangedAsync(cellLocation)
                        ?.get(1, TimeUnit.SECONDS)

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        val allCellInfo = telephonyManager.allCellInfo
                        EQLog.v(TAG, "Will start with $allCellInfo")
                        listener.computeCellInfos(allCellInfo)?.get(1, TimeUnit.SECONDS)
                    }
                } catch (e: Exception) {
                    EQLog.d(TAG, "Failed to initialize $this due to $e")
                }
            }
            softReboot()
        }
    }

    /**
     * True when the granted permissions now produce a different event mask than the registered
     * one, for example when fine location was granted after start.
     */
    override fun needSoftReboot(): Boolean {
        val newEvents = events()
        return events != newEvents
    }

    override fun softReboot() {
        super.softReboot()
        val newEvents = events()
        // listen is called only when the mask changes, so repeated calls cost nothing. The new
        // mask is stored even if telephonyManager is null.
        if (events != newEvents) {
            events = newEvents
            telephonyManager?.listen(radioPhoneStateListener, newEvents)
            EQLog.i(TAG, "Did start to listen $newEvents on $radioPhoneStateListener")
        }
    }

    // Combines the events whose required permissions are all granted
    private fun events(): Int {
        // Empty permission lists pass all(), so service state and signal strengths are always
        // included. Example on API 28 with fine location granted and READ_PHONE_STATE denied: cell
        // location, service state, signal strengths and the P-only event are ORed together, while
        // LISTEN_CELL_INFO is dropped.
        return eventPermissionsMap().filter { entry ->
            entry.value.all {
                ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
            }
        }.keys.fold(0) { acc, i -> acc or i }
    }

    /**
     * Maps each listen flag to the permissions it needs. Flags that the running release does not
     * support are left out, so they never reach listen.
     */
    private fun eventPermissionsMap(): Map<Int, List<String>> {
        return buildMap {
            put(
                PhoneStateListener.LISTEN_CELL_LOCATION,
                listOf(Manifest.permission.ACCESS_FINE_LOCATION)
            )
            put(
                PhoneStateListener.LISTEN_SERVICE_STATE,
                listOf()
            )
            put(
                PhoneStateListener.LISTEN_SIGNAL_STRENGTHS,
                listOf()
            )

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                put(
                    PhoneStateListener.LISTEN_CELL_INFO,
                    listOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE
                    )
                )
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // User mobile data state event
                put(
                    524288,
                    listOf()
                )
            }
        }
    }

    @Synchronized
    override fun stop() {
        val telephonyManager = telephonyManager
        val listener = radioPhoneStateListener
        if (telephonyManager != null && listener != null) {
            // LISTEN_NONE unregisters every event. Resetting events keeps needSoftReboot and
            // softReboot consistent with that.
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE)
            events = 0
            EQLog.i(TAG, "Did stop to listen $listener")
        }
        radioInformationProviderTimer?.stop()
        radioInformationManager?.stop()
    }

    @NonNull
    @SuppressLint("MissingPermission")
    private fun getDataStatus(): DataStatus {
        return telephonyManager?.let {
            // Data is treated as enabled below O or without ACCESS_NETWORK_STATE, so isDataEnabled
            // is only read when the permission allows it; in those cases the status depends on
            // dataState alone. A missing manager yields UNKNOWN.
            val isUserMobileDataEnabled =
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O || ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_NETWORK_STATE
                ) != PackageManager.PERMISSION_GRANTED || it.isDataEnabled

            DataStatusHelper.getDataStatus(it.dataState, isUserMobileDataEnabled)
        } ?: DataStatus.UNKNOWN
    }

    private fun getCellInformations(): List<CellInformation?> {
        return radioInformationManager?.allCellInformations ?: listOf()
    }

    private fun getRadioInformations(
        cellInformations: List<CellInformation?>,
        serviceState: ServiceState?,
        dataStatus: DataStatus
    ): List<RadioInformation> {
        // Looked up once per rebuild and shared by every entry.
        val simInformationExtended =
            simInformationProvider.simInformationExtended(subscriptionIdentifier)

        return mutableListOf<RadioInformation>()
            .apply {
                // NR state and network type are computed once and copied into each entry.
                val nrState = NetworkTypeHelper.getInstance()
                    .getNrState(serviceState, cellInformations)

                val networkType = NetworkTypeHelper.getInstance().getNetworkType(
                    context,
                    telephonyManager,
                    nrState
                )

                // Yields one RadioInformation per cell, keeping null cells as they are. With no
                // cells, a single entry with a null cell still carries network, SIM and data
                // status, so the result is never empty.
                if (cellInformations.isNotEmpty()) {
                    cellInformations.forEach {
                        val networkStatus = NetworkStatusHelper.getNetworkStatus(
                            it,
                            simInformationExtended,
                            serviceState,
                            context.contentResolver
                        )

                        add(
                            RadioInformation(
                                networkType,
                                simInformationExtended,
                                it,
                                networkStatus,
                                dataStatus,
                                nrState
                            )
                        )
                    }
                } else {
                    val networkStatus = NetworkStatusHelper.getNetworkStatus(
                        null,
                        simInformationExtended,
                        serviceState,
                        context.contentResolver
                    )

                    add(
                        RadioInformation(
                            networkType,
                            simInformationExtended,
                            null,
                            networkStatus,
                            dataStatus,
                            nrState
                        )
                    )
                }
            }
    }

//region RadioPhoneStateListener
    fun onServiceStateChanged(
        previousServiceState: ServiceState?,
        currentServiceState: ServiceState?
    ) {
        // Uses the service state delivered by the listener instead of querying it again.
        notifyCallbacks(getCellInformations(), currentServiceState)
    }

    fun onUserMobileDataStateChanged(
        previousUserMobileDataState: Boolean?,
        currentUserMobileDataState: Boolean
    ) {
        // This event brings no service state, so it is fetched through TelephonyManagerHelper.
        notifyCallbacks(
            getCellInformations(),
            TelephonyManagerHelper.getServiceState(context, telephonyManager, radioInformationManager)
        )
    }
//endregion

//region RadioInformationManager.Callback
    override fun onCellInformationsChanged(
        previousCellInformations: List<CellInformation?>,
        currentCellInformations: List<CellInformation?>
    ) {
        // Reads the full cell list from the manager again rather than using the lists passed in,
        // and fetches the service state fresh.
        notifyCallbacks(
            getCellInformations(),
            TelephonyManagerHelper.getServiceState(context, telephonyManager, radioInformationManager)
        )
    }

    override fun onCellInformationChanged(
        previousCellInformation: CellInformation?,
        currentCellInformation: CellInformation
    ) {
        // A change to a single cell still rebuilds the whole list, so every entry is compared
        // again.
        notifyCallbacks(
            getCellInformations(),
            TelephonyManagerHelper.getServiceState(context, telephonyManager, radioInformationManager)
        )
    }
//endregion

    private fun notifyCallbacks(
        pCellInformations: List<CellInformation?>,
        pServiceState: ServiceState?,
    ) {
        // Rebuilds on the handler's thread, locking on this so it cannot interleave with start and
        // stop, which synchronize on the same instance. Cell and service state are captured by the
        // caller, while data status is read when the block runs.
        handler.post({
            synchronized(this) {
                val previousRadioInformations = _radioInformations.toList()
                val currentRadioInformations =
                    getRadioInformations(pCellInformations, pServiceState, getDataStatus())

                // Because the rebuilt list is never empty, the first run always differs from the
                // initial empty list and notifies. Callbacks receive the previous list before the
                // stored one is replaced, so they see both.
                if (previousRadioInformations != currentRadioInformations) {
                    for (callback in callbacks) {
                        callback.onRadioInformationsChanged(
                            previousRadioInformations,
                            currentRadioInformations
                        )
                    }
                    _radioInformations = currentRadioInformations.toMutableList()
                }
            }
        }, false)
    }

    /**
     * Returns a copy, so callers cannot modify the stored list.
     */
    @VisibleForTesting
    internal val radioInformations: List<RadioInformation>
        get() = _radioInformations.toList()
}
