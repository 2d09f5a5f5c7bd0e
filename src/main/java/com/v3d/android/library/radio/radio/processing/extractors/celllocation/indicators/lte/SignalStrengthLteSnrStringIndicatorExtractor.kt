package com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.lte

import android.telephony.SignalStrength

import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.lte.exceptions.SignalStrengthLteSnrGwHuaweiStringIndicatorExtractor

/**
 * Extract Lte Signal SNR Level. Uses the gw format when the signal string contains "gw".
 */
internal class SignalStrengthLteSnrStringIndicatorExtractor : SignalStrengthLteSnrGwHuaweiStringIndicatorExtractor() {

  companion object {
    /**
     * Index 11 applies to the plain layout only; in the gw layout index 11 holds ServedSignal.
     */
    private const val INDEX = 11
  }

  override fun extract(source: SignalStrength): Int? {
    // Any "gw" anywhere in the toString output switches to the gw layout, where the parent reads
    // index 13 instead of 11.
    return if (!source.toString().contains("gw")) extractValue(source, INDEX) else super.extract(source)
  }

}
