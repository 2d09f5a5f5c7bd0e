/*
 * Reads the LTE CQI from a CellInfoLte's signal strength by invoking the method named getCqi
 * through an injected ReflectionHelper, not by a direct call.
 */
package com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.lte

import android.os.Build
import android.telephony.CellInfoLte
import android.telephony.CellSignalStrengthLte

import androidx.annotation.RequiresApi

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor
import com.v3d.android.library.core.reflection.ReflectionHelper

/**
 * The helper may be null, and the constructor accepts that.
 */
@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
class CellInfoLteCqiReflectionIndicatorExtractor(
    private val mCellSignalStrengthLteReflectionHelper: ReflectionHelper<CellSignalStrengthLte>?
) : IndicatorExtractor<CellInfoLte, Int> {

    override fun extract(source: CellInfoLte): Int? {

        // With no helper, the ?. call gives null, so the indicator is simply absent; otherwise the
        // result is whatever the helper's getValue returns.
        return mCellSignalStrengthLteReflectionHelper?.getValue<Int>(
            source.cellSignalStrength, "getCqi"
        )
    }
}
