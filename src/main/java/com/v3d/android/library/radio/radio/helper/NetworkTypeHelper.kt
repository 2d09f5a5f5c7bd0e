/*
 * Maps the telephony network type to a NetworkType and works out a 5G NR state from a
 * ServiceState. The state from getNrState feeds getNetworkType, where CONNECTED or NOT_RESTRICTED
 * returns NETWORK_TYPE_NR before the TelephonyManager is consulted. getNrState tries, in order,
 * the registration info list, then integers fetched by method name through the ReflectionHelper,
 * then flags and text in ServiceState.toString(). A shared instance comes from getInstance.
 */
package com.v3d.android.library.radio.radio.helper

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.ServiceState
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import com.v3d.android.library.core.reflection.ReflectionHelper
import com.v3d.android.library.radio.radio.CarrierAggregation4GBroadcastReceiver
import com.v3d.android.library.radio.radio.model.CellInformation
import com.v3d.android.library.radio.radio.model.Generation
import com.v3d.android.library.radio.radio.model.NetworkType

class NetworkTypeHelper(private val reflectionHelper: ReflectionHelper<ServiceState> = ReflectionHelper()) {

    /**
     * Returns null only when there is no TelephonyManager and the NR state is not a 5G one; a null
     * nrState is never in NR_STATE_5G.
     */
    fun getNetworkType(context: Context, telephonyManager: TelephonyManager?, nrState: NrState?): NetworkType? {
        if (NR_STATE_5G.contains(nrState)) {
            return NetworkType.NETWORK_TYPE_NR
        }
        // From Android N with READ_PHONE_STATE granted, the data network type is used, otherwise
        // the older networkType getter; the int is then mapped without carrier aggregation.
        if (telephonyManager != null) {
            return getNetworkType(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                    ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.READ_PHONE_STATE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    telephonyManager.dataNetworkType
                } else {
                    telephonyManager.networkType
                }
            )
        }
        return null
    }

    fun getNrState(serviceState: ServiceState?, cellInformations: List<CellInformation?>): NrState? {
        if (serviceState == null) {
            return null
        }
        val nrStates = reflectionHelper.getValue(serviceState, SERVICE_STATE_GET_NETWORK_REGISTRATION_INFO_LIST_METHOD_NAME) as List<*>?
        val nrStateValues = mutableListOf<NrState>()
        // Each registration entry is matched by its text against every textValue, keeping the
        // first state in declaration order that appears; entries with no match are ignored.
        nrStates?.forEach { nrStateObject ->
            var nrState: NrState? = null
            val nrStateCharsequence = nrStateObject.toString()
            NrState.values().forEach { state ->
                if (nrState == null) {
                    if (nrStateCharsequence.contains(state.textValue)) {
                        nrState = state
                    }
                }
            }
            nrState?.let {
                nrStateValues.add(it)
            }
        }
        // The highest value wins: entries matching RESTRICTED(1) and CONNECTED(3) give CONNECTED.
        var bestNrState = nrStateValues.maxByOrNull { it.value }
        if (bestNrState == null) {
            val serviceStateString = serviceState.toString()
            // No public API for these flags, they are read from the ServiceState description
            val isNrAvailable = serviceStateString.contains(Regex("isNrAvailable? =? true"))
            val isDcNrRestricted = serviceStateString.contains(Regex("isDcNrRestricted? =? true"))

            // getNrState but no API
            val nrStateMethod = NrState.getNrState(reflectionHelper.getValue(serviceState, SERVICE_STATE_GET_NR_STATE_METHOD_NAME) as Int?)

            // getNrStatus but no API
            val nrStatusMethod = NrState.getNrState(reflectionHelper.getValue(serviceState, SERVICE_STATE_GET_NR_STATUS_METHOD_NAME) as Int?)

            // Method values take precedence, getNrState before getNrStatus; unknown integers map
            // to null and fall through.
            if (nrStateMethod != null) {
                bestNrState = nrStateMethod
            } else if (nrStatusMethod != null) {
                bestNrState = nrStatusMethod
            } else if (!isNrAvailable || !cellInformations.any { it?.generation == Generation.GENERATION_5G }) {
                if (isNrAvailable && isDcNrRestricted) {
                    bestNrState = NrState.RESTRICTED

                } else if (isNrAvailable && !isDcNrRestricted) {
                    bestNrState = NrState.NOT_RESTRICTED

                    // Last shot !
                } else {
                    NrState.values().forEach { state ->
                        if (bestNrState == null) {
                            if (serviceStateString.contains(state.textValue)) {
                                bestNrState = state
                            }
                        }
                    }
                }
            } else {
                // NR available with a 5G cell: considered as 5G connected
                bestNrState = NrState.CONNECTED
            }
        }
        return bestNrState
    }

    /**
     * Unknown integers map to NETWORK_TYPE_UNKNOWN. LTE becomes LTE_CA only when a receiver is
     * given and reports true; a null receiver or value leaves the type unchanged.
     */
    fun getNetworkType(networkType: Int, carrierAggregation4GBroadcastReceiver: CarrierAggregation4GBroadcastReceiver? = null): NetworkType {
        var internalNetworkType = NetworkType
            .values()
            .firstOrNull { it.networkType == networkType }
            ?: NetworkType.NETWORK_TYPE_UNKNOWN
        val is4gCa = carrierAggregation4GBroadcastReceiver?.isCarrierAggregated
        if (is4gCa != null) {
            internalNetworkType =
                if (internalNetworkType == NetworkType.NETWORK_TYPE_LTE &&
                    is4gCa
                ) NetworkType.NETWORK_TYPE_LTE_CA else internalNetworkType
        }
        return internalNetworkType
    }

    companion object {
        private val instance: NetworkTypeHelper = NetworkTypeHelper()
        fun getInstance(): NetworkTypeHelper {
            return instance
        }

        const val SERVICE_STATE_GET_NETWORK_REGISTRATION_INFO_LIST_METHOD_NAME = "getNetworkRegistrationInfoList"
        const val SERVICE_STATE_GET_NR_STATE_METHOD_NAME = "getNrState"
        const val SERVICE_STATE_GET_NR_STATUS_METHOD_NAME = "getNrStatus"

        /**
         * Only these two states count as 5G in getNetworkType; RESTRICTED and NONE do not.
         */
        val NR_STATE_5G = listOf(NrState.CONNECTED, NrState.NOT_RESTRICTED)
    }

    /**
     * value ranks states when picking the best and matches integers read by method name; textValue
     * is the fragment searched for in descriptions.
     */
    enum class NrState(val value: Int) {
        NONE(-1),
        RESTRICTED(1),
        NOT_RESTRICTED(2),
        CONNECTED(3);

        internal val textValue: String
            get() {
                return when (this) {
                    NONE -> "nrState=NONE"
                    RESTRICTED -> "nrState=RESTRICTED"
                    NOT_RESTRICTED -> "nrState=NOT_RESTRICTED"
                    CONNECTED -> "nrState=CONNECTED"
                }
            }

        companion object {
            /**
             * Returns the state whose value equals the argument, or null for null or an unmatched
             * integer such as 0.
             */
            fun getNrState(value: Int?): NrState? {
                values().forEach { nrState ->
                    if (value != null && nrState.value == value) {
                        return nrState
                    }
                }
                return null
            }
        }
    }
}
