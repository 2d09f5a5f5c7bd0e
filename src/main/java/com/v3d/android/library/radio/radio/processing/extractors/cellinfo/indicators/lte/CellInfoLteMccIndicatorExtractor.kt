/*
 * Reads the mobile country code of an LTE cell from an Android CellInfoLte record and hands it on
 * as one Int indicator.
 */
package com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.lte

import android.os.Build
import android.telephony.CellInfoLte

import androidx.annotation.RequiresApi

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
class CellInfoLteMccIndicatorExtractor : IndicatorExtractor<CellInfoLte, Int> {

    /**
     * Returns cellIdentity.mcc exactly as the platform reports it, with no range check or mapping.
     */
    override fun extract(source: CellInfoLte): Int {
        return source.cellIdentity.mcc
    }
}
