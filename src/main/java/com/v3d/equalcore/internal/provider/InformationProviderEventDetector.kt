package com.v3d.equalcore.internal.provider

import com.v3d.android.library.location.gls.activity.ActivityInformation
import com.v3d.android.library.location.gls.activity.ActivityInformationProviderCallback
import com.v3d.android.library.logger.EQLog
import com.v3d.android.library.radio.radio.RadioInformationProviderCallback
import com.v3d.android.library.radio.radio.model.CellInformation
import com.v3d.android.library.radio.radio.model.RadioInformation
import com.v3d.android.library.radio.sim.SimInformation
import com.v3d.android.library.radio.sim.SimInformationProviderCallback
import com.v3d.equalcore.internal.provider.EQKpiEvents.*
import com.v3d.equalcore.internal.provider.events.EQGlsActivityChange
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface
import com.v3d.equalcore.internal.provider.events.EQRadioBearerChanged
import com.v3d.equalcore.internal.provider.events.EQRadioDataStateChanged
import com.v3d.equalcore.internal.provider.events.EQRadioLocationChanged
import com.v3d.equalcore.internal.provider.events.EQRadioNetstatChanged
import com.v3d.equalcore.internal.provider.events.EQRadioRssiChanged
import com.v3d.equalcore.internal.provider.events.RadioUpdated
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier
import com.v3d.equalcore.internal.provider.mapping.activity.ActivityMapper
import com.v3d.equalcore.internal.provider.mapping.radio.DataStatusMapper
import com.v3d.equalcore.internal.provider.mapping.radio.NetworkStatusMapper
import com.v3d.equalcore.internal.provider.mapping.radio.NetworkTypeMapper
import kotlin.jvm.JvmField

/**
 * Detect some changes in information data and generate Events (notify through the callback).
 *
 * onRadioInformationsChanged delegates to the following notifyXXX methods to generate concrete Event / Values.
 */
class InformationProviderEventDetector(private val callback: KpiEventListener) : SimInformationProviderCallback, RadioInformationProviderCallback, ActivityInformationProviderCallback {

    /////////////////////////////////////////////////////////////////////////////
    // DELEGATES METHODS
    /////////////////////////////////////////////////////////////////////////////


    /********************************************************
     * ActivityInformationProviderCallback
     * ******************************************************/

    /**
     * Activity detected : dispatch to mapper.
     *
     * @param activityInformation the activity information
     */
    override fun onActivityDetected(activityInformation: ActivityInformation) {
        // A fresh event is built per detection, and its part is filled by the mapper before
        // dispatch.
        val eqGlsActivityChange = EQGlsActivityChange()
        val part = eqGlsActivityChange.activityKpiPart
        activityMapper.populate(part, activityInformation)
        // Activity is not tied to a SIM, so no identifier is passed.
        callback.onEventDetected(EQKpiEvents.GLS_ACTIVITY_CHANGE, eqGlsActivityChange, null)
    }

    /********************************************************
     * RadioInformationProviderCallback
     * ******************************************************/

    /**
     * Compare the current radio information to the previous state,
     * generate the intermediary Events from it and dispatch them to the callback of this detector.
     *
     * @param previousRadioInformations  of the corresponding modem
     * @param currentRadioInformations   to be compared to the previous value
     */
    override fun onRadioInformationsChanged(previousRadioInformations: List<RadioInformation>,
                                            currentRadioInformations: List<RadioInformation>) {
        EQLog.v("InformationProviderEventDetector", "onRadioInformationsChanged(${previousRadioInformations}, ${currentRadioInformations})")

        // Only the first information is considered.
        val previousRadioInformation = previousRadioInformations.firstOrNull()
        // Only index 0 of each list is compared; entries for other modems are ignored. An empty
        // current list ends here, and not even RADIO_UPDATED is sent.
        val currentRadioInformation = currentRadioInformations.firstOrNull()
        if(currentRadioInformation == null) {
            return // <-- generic safety
        }

        // Identify linked SIM
        val simInformation = currentRadioInformation.simInformation
        // Without SIM information the slot cannot be known, so nothing at all is dispatched,
        // including RADIO_UPDATED.
        if(simInformation == null) {
            return // <-- generic safety
        }
        val slotIndex = simInformation.slotIndex ?: return

        // A missing subscription identifier becomes -1 rather than stopping the events. Only the
        // slot index is mandatory.
        val simIdentifier = SimIdentifier(slotIndex.toInt(), simInformation.subscriptionIdentifier ?: -1)

        // We perform the detection only if the previous information exists
        if(previousRadioInformation != null) {

            // Extract pure cell information for easier detections
            val previousCellInformation = previousRadioInformation.cellInformation
            // Cell information may be null on either side. It is only needed for the location and
            // RSSI checks below.
            val currentCellInformation = currentRadioInformation.cellInformation

            // Compare values
            // -------------
            // Here we trigger the low level notifications (radio netstat, location, ...).

            // Changes in radio information
            notifyNetstatChanged(previousRadioInformation, currentRadioInformation, simIdentifier)
            // These radio-level checks run even when cell information is missing.
            notifyDataStateChanged(previousRadioInformation, currentRadioInformation, simIdentifier)
            notifyBearerChanged(previousRadioInformation, currentRadioInformation, simIdentifier)

            // Changes in cell information
            if(previousCellInformation != null && currentCellInformation != null) {
                // Skipped unless both sides carry cell information, so a cell appearing or
                // disappearing produces neither event.
                notifyLocationChanged(previousCellInformation, currentCellInformation, simIdentifier)
                notifyRssiChanged(previousCellInformation, currentCellInformation, simIdentifier)
            }


        }

        // Finally, send the update event for the linked SIM
        val cellInformationEvent = RadioUpdated(simIdentifier)
        // Sent on every call that gets past the SIM checks, including the first one with no
        // previous entry. It is sent after the comparison events, so listeners see those first.
        callback.onEventDetected(EQKpiEvents.RADIO_UPDATED, cellInformationEvent, simIdentifier)
    }

    /********************************************************
     * SimInformationProviderCallback
     * ******************************************************/

    override fun onSimInformationsChanged(previousSimInformations: List<SimInformation>,
                                          currentSimInformations: List<SimInformation>) {
        // This only logs; SIM list changes dispatch no event.
        EQLog.v("InformationProviderEventDetector", "onSimInformationsChanged(${previousSimInformations}, ${currentSimInformations})")
    }


    /**
     * The listener notified of the detected Kpi events
     */
    interface KpiEventListener {
        /**
         * The null default covers events that are not linked to a SIM, such as activity changes.
         */
        fun onEventDetected(kpiEvent: EQKpiEvents, sourceEvent: EQKpiEventInterface, simIdentifier: SimIdentifier? = null)
    }

    /////////////////////////////////////////////////////////////////////////////
    // PRIVATE
    /////////////////////////////////////////////////////////////////////////////

    companion object {

        // Mapper that provides the interface to pick out data from
        // various data classes and update the Kpi data classes.
        private val activityMapper = ActivityMapper()

        /**
         * JvmField exposes the list as a plain static field to Java callers, without a getter.
         */
        @JvmField
        val supportedEvents = listOf(
                RADIO_NETSTAT_CHANGED,
                RADIO_BEARER_CHANGED,
                RADIO_DATA_STATE_CHANGED,
                RADIO_RSSI_CHANGED,
                RADIO_LOCATION_CHANGED,
                RADIO_UPDATED,
                GLS_ACTIVITY_CHANGE,
                WIFI_RSSI_CHANGED,
                WIFI_STATUS_CHANGED)
    }

    /**
     * Notify the listener of a change in "Network status"
     */
    private fun notifyNetstatChanged(previous: RadioInformation, current: RadioInformation, simIdentifier: SimIdentifier) {
        if (previous.networkStatus != current.networkStatus) {
            // Map from RadioInformation enum to EQEnum
            val previousEQStatus = NetworkStatusMapper.toEqNetworkStatus(previous.networkStatus)
            // Both sides are mapped because the event carries the previous and current status. The
            // data state event below carries only the current one.
            val currentEQStatus = NetworkStatusMapper.toEqNetworkStatus(current.networkStatus)
            val cellEvent = EQRadioNetstatChanged(previousEQStatus, currentEQStatus, simIdentifier)
            callback.onEventDetected(RADIO_NETSTAT_CHANGED, cellEvent, simIdentifier)
        }
    }

    /**
     * Notify the listener of a change in "Data state"
     */
    private fun notifyDataStateChanged(previous: RadioInformation, current: RadioInformation, simIdentifier: SimIdentifier) {
        if (previous.dataStatus != current.dataStatus) {
            // Map from RadioInformation enum to EQEnum
            val currentEQDataStatus = DataStatusMapper.toEqDataStatus(current.dataStatus)
            val cellEvent = EQRadioDataStateChanged(currentEQDataStatus, simIdentifier)
            callback.onEventDetected(RADIO_DATA_STATE_CHANGED, cellEvent, simIdentifier)
        }
    }

    /**
     * Notify the listener of a change in "Network type"
     */
    private fun notifyBearerChanged(previous: RadioInformation, current: RadioInformation, simIdentifier: SimIdentifier) {
        if (previous.networkType != current.networkType && current.networkType != null) {
            // The null check on the line above guarantees this value is non-null.
            val networkType = current.networkType!!
            // Map from RadioInformation enum to EQEnum
            val networkEQType = NetworkTypeMapper.toEqNetworkType(networkType, networkType.generation)
            val cellEvent = EQRadioBearerChanged(networkEQType, simIdentifier)
            callback.onEventDetected(RADIO_BEARER_CHANGED, cellEvent, simIdentifier)
        }
    }

    /**
     * Notify the listener of a change in "Rssi"
     */
    private fun notifyRssiChanged(previous: CellInformation, current: CellInformation,simIdentifier: SimIdentifier) {
        if (previous.rssiDbm != current.rssiDbm) {
            val currentRssi = current.rssiDbm
            // A change to no value dispatches nothing.
            if (currentRssi != null) {
                val eqRadioRssiChanged = EQRadioRssiChanged(currentRssi, simIdentifier)
                callback.onEventDetected(RADIO_RSSI_CHANGED, eqRadioRssiChanged, simIdentifier)
            }
        }
    }

    /**
     * Notify the listener of a change in "Location" (cid or lac/tac)
     */
    private fun notifyLocationChanged(previous: CellInformation, current: CellInformation, simIdentifier: SimIdentifier) {
        if ((previous.cid != current.cid) || (previous.lacTac != current.lacTac)) {

            val currentCid = current.cid
            val currentLac = current.lacTac
            // The event requires both identifiers, so a cell missing either one is not reported.
            if (currentCid != null && currentLac != null) {
                val eqRadioLocationChanged = EQRadioLocationChanged(currentCid, currentLac, simIdentifier)
                callback.onEventDetected(RADIO_LOCATION_CHANGED, eqRadioLocationChanged, simIdentifier)
            }
        }
    }
}
