/*
 * Adds SIM status, operator label, IMSI, MSISDN and data, voice and message flags to a
 * SimInformation whose four fields it copies into its own.
 */
package com.v3d.android.library.radio.sim

/**
 * Equality is inherited, so two instances with the same four base fields are equal even if their
 * status or flags differ.
 */
class SimInformationExtended(val simInformation: SimInformation, val simStatus: SimStatus,
                             val operatorLabel: String? = null,
                             val imsi: String? = null, val msisdn: String? = null,
                             @get:JvmName("isDataEnabled") val dataEnabled: Boolean = false,
                             @get:JvmName("isVoiceEnabled") val voiceEnabled: Boolean = false,
                             @get:JvmName("isMessageEnabled") val messageEnabled: Boolean = false) : SimInformation(
        simInformation.subscriptionIdentifier,
        simInformation.slotIndex, simInformation.mcc, simInformation.mnc) {
    override fun toString(): String {
        return "SimInformationExtended(operatorLabel=$operatorLabel, imsi=$imsi, msisdn=$msisdn, " +
                "dataEnabled=$dataEnabled, " +
                "voiceEnabled=$voiceEnabled, messageEnabled=$messageEnabled) ${super.toString()}"
    }
}
