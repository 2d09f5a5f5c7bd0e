/*
 * Reads the LTE served quality (RSRQ) by having the reflection helper call the method named in
 * METHOD on the SignalStrength.
 */
package com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.lte

import android.telephony.SignalStrength

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor
import com.v3d.android.library.core.reflection.ReflectionHelper

/**
 * SignalStrength LTE Served Quality indicator extractor with reflection.
 */
internal class SignalStrengthLteServedQualityReflectionIndicatorExtractor(
    private val mSignalStrengthReflectionHelper: ReflectionHelper<SignalStrength>?
) : IndicatorExtractor<SignalStrength, Int> {
    /**
     * The as? cast turns any non-Int result, or an absent helper, into null.
     */
    override fun extract(source: SignalStrength): Int? =
        mSignalStrengthReflectionHelper?.getValue(source, METHOD) as? Int

    companion object {
        private const val METHOD = "getLteRsrq"
    }
}
