/*
 * Reads the LTE timing advance from a CellInfoLte record; the class is open so other indicators
 * can reuse the same read.
 */
package com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.lte

import android.os.Build
import android.telephony.CellInfoLte

import androidx.annotation.RequiresApi

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
open class CellInfoLteTimingAdvanceIndicatorExtractor : IndicatorExtractor<CellInfoLte, Int> {

    /**
     * Returns cellSignalStrength.timingAdvance directly, with no conversion, so subclasses inherit
     * this raw value.
     */
    override fun extract(source: CellInfoLte): Int? {
        return source.cellSignalStrength.timingAdvance
    }
}
