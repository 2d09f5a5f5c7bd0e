/*
 * Reads the LTE signal strength through reflection, passing both method names below to the helper
 * with FIX_METHOD first. It yields null when no helper was supplied or when the reflected result
 * is not an Int, so callers must handle a missing value.
 */
package com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.lte.exceptions

import android.telephony.SignalStrength

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor
import com.v3d.android.library.core.reflection.ReflectionHelper

/**
 * Extract Lte Signal RSSI Level. To read as RSSI/dBm parameter
 * in terms of called api
 */
internal class SignalStrengthLteRssiDbmTCTReflectionIndicatorExtractor(private val mSignalStrengthReflectionHelper: ReflectionHelper<SignalStrength>?) : IndicatorExtractor<SignalStrength, Int> {

  companion object {
    private const val METHOD = "getLteSignalStrength"
    private const val FIX_METHOD = "getLteSignalStrenght"
  }

  override fun extract(source: SignalStrength): Int? {
    // The safe call and as? cast make a null helper or a non-Int return fall through to null
    // rather than throw.
    return mSignalStrengthReflectionHelper?.getValue(source, FIX_METHOD, METHOD) as? Int
  }
}
