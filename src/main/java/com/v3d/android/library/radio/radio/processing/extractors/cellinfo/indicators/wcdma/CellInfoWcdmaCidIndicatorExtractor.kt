/*
 * Returns the cid value from a CellInfoWcdma's cell identity, unchanged, and is limited to API 18
 * or later by the RequiresApi annotation.
 */
package com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.wcdma

import android.os.Build
import android.telephony.CellInfoWcdma
import androidx.annotation.RequiresApi
import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
internal class CellInfoWcdmaCidIndicatorExtractor: IndicatorExtractor<CellInfoWcdma, Int> {
    override fun extract(source: CellInfoWcdma): Int {
        return source.cellIdentity.cid
    }
}
