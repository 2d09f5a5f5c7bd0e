/*
 * Device-specific WCDMA RSSI check that judges the reading against RSCP bounds.
 */
package com.v3d.android.library.radio.radio.processing.validators.wcdma.exceptions

/**
 * Samsung S7 devices report the RSCP in the RSSI field: -119 to -25 dBm.
 */
class WcdmaRssiDbmS7Validator<S> : WcdmaRssiDbmGwHuaweiValidator<S>() {

    /**
     * Overrides the inherited isValid without calling super: -119 and -25 pass, while -120 and -24
     * fail.
     */
    override fun isValid(rssi: Int, source: S?): Boolean {
        return rssi in RSCP_MIN..RSCP_MAX
    }

    companion object {
        private const val RSCP_MAX = -25
        private const val RSCP_MIN = -119
    }
}
