/*
 * Returns the mcc of a CellInfoWcdma's cell identity, declared as a nullable Int but passed
 * through unchanged, and needs API 18 or later.
 */
package com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.wcdma

import android.os.Build
import android.telephony.CellInfoWcdma
import androidx.annotation.RequiresApi
import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
internal class CellInfoWcdmaMccIndicatorExtractor: IndicatorExtractor<CellInfoWcdma, Int?> {
    override fun extract(source: CellInfoWcdma): Int? {
        return source.cellIdentity.mcc
    }
}
