/*
 * Accepts a WCDMA RSCP value only within the inclusive range -119 to -25, replacing the inherited
 * RSSI check entirely and ignoring the source.
 */
package com.v3d.android.library.radio.radio.processing.validators.wcdma

import com.v3d.android.library.radio.radio.processing.validators.wcdma.exceptions.WcdmaRssiDbmGwHuaweiValidator

class WcdmaRscpValidator<S> : WcdmaRssiDbmGwHuaweiValidator<S>() {

    override fun isValid(rscp: Int, source: S?): Boolean {
        return rscp in RSCP_MIN..RSCP_MAX
    }

    companion object {
        const val RSCP_MAX = -25L
        const val RSCP_MIN = -119L
    }
}
