/*
 * Returns the mnc field of a CellInfoWcdma's cell identity as an Int with no conversion or range
 * check, and needs API 18 or later.
 */
package com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.wcdma

import android.os.Build
import android.telephony.CellInfoWcdma
import androidx.annotation.RequiresApi
import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
internal class CellInfoWcdmaMncIndicatorExtractor: IndicatorExtractor<CellInfoWcdma, Int> {
    override fun extract(source: CellInfoWcdma): Int {
        return source.cellIdentity.mnc
    }
}
