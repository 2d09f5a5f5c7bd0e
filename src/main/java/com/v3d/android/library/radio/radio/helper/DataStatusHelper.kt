package com.v3d.android.library.radio.radio.helper

import android.telephony.TelephonyManager
import com.v3d.android.library.radio.radio.model.DataStatus

object DataStatusHelper {

    // A disconnected data state is reported as disabled by user when mobile data is turned off
    fun getDataStatus(dataState: Int, dataEnabled: Boolean): DataStatus {
        return when (dataState) {
            TelephonyManager.DATA_CONNECTED -> DataStatus.CONNECTED
            TelephonyManager.DATA_SUSPENDED -> DataStatus.SUSPENDED
            TelephonyManager.DATA_CONNECTING -> DataStatus.CONNECTING
            // Only the disconnected state looks at dataEnabled. Codes not listed here map to
            // UNKNOWN.
            TelephonyManager.DATA_DISCONNECTED -> if (!dataEnabled) DataStatus.DISABLED_BY_USER else DataStatus.DISCONNECTED
            else -> DataStatus.UNKNOWN
        }
    }
}
