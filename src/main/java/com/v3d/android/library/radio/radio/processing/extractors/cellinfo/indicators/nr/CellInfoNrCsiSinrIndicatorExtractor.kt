/*
 * Reads the CSI-SINR from one CellInfoNr's signal strength and hands it to the indicator pipeline
 * unchanged.
 */
package com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.nr

import android.os.Build
import android.telephony.CellInfoNr
import android.telephony.CellSignalStrengthNr

import androidx.annotation.RequiresApi

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor

/**
 * CSI-SINR of the NR cell.
 */
@RequiresApi(Build.VERSION_CODES.Q)
class CellInfoNrCsiSinrIndicatorExtractor : IndicatorExtractor<CellInfoNr, Int> {
    override fun extract(source: CellInfoNr): Int? {
        // The cast is needed because CellInfoNr declares its signal strength as the base
        // CellSignalStrength type, which has no CSI getters.
        return (source.cellSignalStrength as CellSignalStrengthNr).csiSinr
    }
}
