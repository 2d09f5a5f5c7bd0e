/*
 * Reads the GSM signal value from a SignalStrength, although the class name says dBm, so the value
 * is an ASU level.
 */
package com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.gsm

import android.telephony.SignalStrength

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor

/**
 * GSM signal strength as an ASU level (0 to 31, 99 when unknown).
 */
internal class SignalStrengthGsmRssiDbmIndicatorExtractor : IndicatorExtractor<SignalStrength, Int> {
    /**
     * Only the deprecation warning of the legacy GSM getter is silenced; an unknown value comes
     * back as 99.
     */
    @Suppress("DEPRECATION")
    override fun extract(source: SignalStrength): Int? = source.gsmSignalStrength
}
