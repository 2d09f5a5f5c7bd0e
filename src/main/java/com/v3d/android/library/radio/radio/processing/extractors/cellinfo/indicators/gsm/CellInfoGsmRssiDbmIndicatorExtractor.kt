/*
 * Reads a GSM signal value from an Android CellInfoGsm record; the class is open so other
 * indicators can reuse the same read.
 */
package com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.gsm

import android.os.Build
import android.telephony.CellInfoGsm

import androidx.annotation.RequiresApi

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
open class CellInfoGsmRssiDbmIndicatorExtractor : IndicatorExtractor<CellInfoGsm, Int> {

    /**
     * Returns the ASU level from cellSignalStrength as it stands, with no conversion applied.
     */
    override fun extract(source: CellInfoGsm): Int? {
        return source.cellSignalStrength.asuLevel
    }
}
