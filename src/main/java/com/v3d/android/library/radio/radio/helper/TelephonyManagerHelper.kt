/*
 * Reads cell info, network type, signal strength, service state and cell location from a
 * TelephonyManager. Each call is guarded by API level and runtime permission, falling back to null
 * or an older getter when a guard fails. Nothing is cached, so each call queries the manager
 * afresh.
 */
package com.v3d.android.library.radio.radio.helper

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.CellInfo
import android.telephony.CellLocation
import android.telephony.ServiceState
import android.telephony.SignalStrength
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import com.v3d.android.library.radio.radio.RadioInformationManager

object TelephonyManagerHelper {

    /**
     * Needs API 17 and ACCESS_FINE_LOCATION; otherwise null is returned without touching the
     * manager.
     */
    fun getAllCellInfo(context: Context, telephonyManager: TelephonyManager): List<CellInfo>? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED

        ) {
            telephonyManager.allCellInfo
        } else null
    }

    /**
     * Same choice as NetworkTypeHelper.getNetworkType: dataNetworkType from API 24 with
     * READ_PHONE_STATE, otherwise networkType.
     */
    fun getNetworkType(context: Context, telephonyManager: TelephonyManager): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            telephonyManager.dataNetworkType
        } else {
            telephonyManager.networkType
        }
    }

    /**
     * Below API 28 there is no direct getter, so null is returned.
     */
    fun getSignalStrength(telephonyManager: TelephonyManager): SignalStrength? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            telephonyManager.signalStrength
        } else null
    }

    /**
     * Without a manager, below API 26 or without READ_PHONE_STATE, the serviceState of
     * radioInformationManager is returned instead. That is null when no manager is passed.
     */
    fun getServiceState(context: Context, telephonyManager: TelephonyManager?, radioInformationManager: RadioInformationManager? = null): ServiceState? {
        return if (telephonyManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            telephonyManager.serviceState
        } else radioInformationManager?.serviceState
    }

    /**
     * Requires ACCESS_FINE_LOCATION; a missing permission or any exception from the getter gives
     * null.
     */
    fun getCellLocation(context: Context, telephonyManager: TelephonyManager): CellLocation? {
        var cellLocation: CellLocation? = null
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            try {
                cellLocation = telephonyManager.cellLocation
            } catch (ignored: Exception) {
            }
        }
        return cellLocation
    }
}
