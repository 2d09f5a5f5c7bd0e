/*
 * Reads asuLevel from the cell's signal strength and returns it unchanged; the class is open so a
 * subclass can override extract, and it needs API 18.
 */
package com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.wcdma

import android.os.Build
import android.telephony.CellInfoWcdma
import androidx.annotation.RequiresApi
import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
internal open class CellInfoWcdmaRssiDbmIndicatorExtractor: IndicatorExtractor<CellInfoWcdma, Int> {
    override fun extract(source: CellInfoWcdma): Int? {
        return source.cellSignalStrength.asuLevel
    }
}
