/*
 * Reads the mobile network code of a GSM cell from an Android CellInfoGsm record and hands it on
 * as one Int indicator.
 */
package com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.gsm

import android.os.Build
import android.telephony.CellInfoGsm

import androidx.annotation.RequiresApi

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
class CellInfoGsmMncIndicatorExtractor : IndicatorExtractor<CellInfoGsm, Int> {

    /**
     * Returns cellIdentity.mnc exactly as the platform reports it, with no range check or mapping.
     */
    override fun extract(source: CellInfoGsm): Int {
        return source.cellIdentity.mnc
    }
}
