/*
 * Derives a NetworkStatus from airplane mode, the ServiceState, the serving cell and the SIM.
 * Airplane mode is read from the settings provider first and overrides everything else. Otherwise
 * the service state selects the status. Only when in service does the private overload compare the
 * cell's MCC and MNC with the SIM's to tell home from roaming.
 */
package com.v3d.android.library.radio.radio.helper

import android.content.ContentResolver
import android.os.Build
import android.provider.Settings
import android.telephony.ServiceState
import com.v3d.android.library.radio.radio.model.CellInformation
import com.v3d.android.library.radio.radio.model.NetworkStatus
import com.v3d.android.library.radio.sim.SimInformation
import com.v3d.android.library.radio.sim.SimInformationExtended
import com.v3d.android.library.radio.sim.SimStatus

object NetworkStatusHelper {

    fun getNetworkStatus(
        cellInformation: CellInformation?,
        simInformation: SimInformationExtended?,
        serviceState: ServiceState?,
        contentResolver: ContentResolver
    ): NetworkStatus {

        if (isAirplaneModeOn(contentResolver)) {
            return NetworkStatus.AIRPLANE
        }

        // A null service state, or a state value not listed below, falls through to UNKNOWN.
        serviceState?.let {
            when (it.state) {
                ServiceState.STATE_OUT_OF_SERVICE -> {
                    return NetworkStatus.SEARCHING
                }
                ServiceState.STATE_IN_SERVICE -> {
                    // Roaming can only be judged with both a cell and a SIM, and only when the SIM
                    // status is READY; anything else gives UNKNOWN.
                    if (cellInformation == null || simInformation == null || simInformation.simStatus != SimStatus.READY) {
                        return NetworkStatus.UNKNOWN
                    }
                    return getNetworkStatus(cellInformation, simInformation)
                }
                ServiceState.STATE_EMERGENCY_ONLY -> {
                    return NetworkStatus.EMERGENCY_ONLY
                }
                ServiceState.STATE_POWER_OFF -> {
                    return NetworkStatus.NO_SERVICE
                }
            }
        }
        return NetworkStatus.UNKNOWN
    }

    /**
     * Method to know if airplane mode is activated
     *
     * @param contentResolver
     *
     * @return true or false
     */
    private fun isAirplaneModeOn(contentResolver: ContentResolver): Boolean {
        // Any non-zero setting value counts as on, and a missing value defaults to 0, meaning off.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Settings.Global.getInt(
                contentResolver,
                Settings.Global.AIRPLANE_MODE_ON,
                0
            ) != 0
        } else {
            Settings.System.getInt(
                contentResolver,
                Settings.Global.AIRPLANE_MODE_ON,
                0
            ) != 0
        }
    }

    /**
     * The country code is compared before the network code. A cell with MCC 208 and a SIM with MCC
     * 310 is ROAMING_INTERNATIONAL whatever the MNCs. Equal MCCs with differing MNCs give
     * ROAMING_NATIONAL, and both equal give HOME_NETWORK.
     */
    private fun getNetworkStatus(
        cellInformation: CellInformation,
        simInformation: SimInformation
    ): NetworkStatus {
        val currentMcc = cellInformation.mcc
        val currentMnc = cellInformation.mnc

        // A cell that does not report both codes cannot be compared, so the status stays UNKNOWN.
        if (currentMcc == null || currentMnc == null) {
            return NetworkStatus.UNKNOWN
        }
        if (currentMcc != simInformation.mcc) {
            return NetworkStatus.ROAMING_INTERNATIONAL
        }
        if (currentMnc != simInformation.mnc) {
            return NetworkStatus.ROAMING_NATIONAL
        }
        return NetworkStatus.HOME_NETWORK
    }
}
