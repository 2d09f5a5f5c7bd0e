/*
 * Reads the UMTS signal value from the GSM field of a SignalStrength, through the shared
 * SignalStrengthIndicatorExtractor base class.
 */
package com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.wcdma

import android.telephony.SignalStrength

import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.commons.SignalStrengthIndicatorExtractor

/**
 * UMTS signal strength as an ASU level, which SignalStrength reports in its GSM field.
 */
internal class SignalStrengthWcdmaRssiDbmIndicatorExtractor : SignalStrengthIndicatorExtractor<Int>() {
    @Suppress("DEPRECATION")
    override fun extract(source: SignalStrength): Int? = source.gsmSignalStrength
}
