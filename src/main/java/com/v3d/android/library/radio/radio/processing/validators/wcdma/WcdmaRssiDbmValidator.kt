/*
 * Validates a WCDMA RSSI in dBm between -113 and an upper bound chosen per source.
 */
package com.v3d.android.library.radio.radio.processing.validators.wcdma

import com.v3d.android.library.radio.radio.processing.validators.wcdma.exceptions.WcdmaRssiDbmGwHuaweiValidator

class WcdmaRssiDbmValidator<S> : WcdmaRssiDbmGwHuaweiValidator<S>() {

    companion object {
        private const val MAX_RSSI = -51
    }

    override fun isValid(rssi: Int, source: S?): Boolean {
        // A null source, or one whose text lacks lowercase "gw", gets the -51 cap; otherwise the
        // inherited -44 cap applies, so -48 passes only for "gw" sources.
        return if (source?.toString()?.contains("gw") == true) {
            super.isValid(rssi, source)
        } else {
            rssi in minRssi..MAX_RSSI
        }
    }
}
