/*
 * Converts TelephonyManager SIM-state integers into SimStatus values so callers work with named
 * states instead of raw codes.
 */
package com.v3d.android.library.radio.sim

import android.telephony.TelephonyManager

/**
 *  Status of the SIM card, mapped from the [TelephonyManager] SIM states
 */
enum class SimStatus{

    /**
     * Has no matching platform constant; it covers unrecognised codes and, in the provider, a
     * missing TelephonyManager.
     */
    UNKNOWN,
    ABSENT,
    NETWORK_LOCKED,
    PIN_REQUIRE,
    PUK_REQUIRE,
    READY,
    NOT_READY,
    PERMANENTLY_DISABLED,
    CARD_IO_ERROR,
    CARD_RESTRICTED;

    companion object {

        /**
         * Any code other than the nine listed states falls back to UNKNOWN instead of throwing.
         */
        fun getSimStatus(state: Int): SimStatus {
            return when (state) {
                TelephonyManager.SIM_STATE_ABSENT -> ABSENT
                TelephonyManager.SIM_STATE_PIN_REQUIRED -> PIN_REQUIRE
                TelephonyManager.SIM_STATE_PUK_REQUIRED -> PUK_REQUIRE
                TelephonyManager.SIM_STATE_READY -> READY

                TelephonyManager.SIM_STATE_NETWORK_LOCKED -> NETWORK_LOCKED

                TelephonyManager.SIM_STATE_NOT_READY -> NOT_READY

                TelephonyManager.SIM_STATE_PERM_DISABLED -> PERMANENTLY_DISABLED

                TelephonyManager.SIM_STATE_CARD_IO_ERROR -> CARD_IO_ERROR

                TelephonyManager.SIM_STATE_CARD_RESTRICTED -> CARD_RESTRICTED

                else -> UNKNOWN
            }
        }
    }
}
