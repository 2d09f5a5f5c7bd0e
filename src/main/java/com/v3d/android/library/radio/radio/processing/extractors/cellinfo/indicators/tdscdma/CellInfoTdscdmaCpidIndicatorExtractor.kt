/*
 * Reads the cell parameter id from one CellInfoTdscdma's identity and hands it to the indicator
 * pipeline unchanged.
 */
package com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.tdscdma

import android.os.Build
import android.telephony.CellInfoTdscdma

import androidx.annotation.RequiresApi

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor

/**
 * Cell parameter id.
 */
@RequiresApi(Build.VERSION_CODES.Q)
class CellInfoTdscdmaCpidIndicatorExtractor : IndicatorExtractor<CellInfoTdscdma, Int> {
    override fun extract(source: CellInfoTdscdma): Int? {
        // The identity is already typed as CellIdentityTdscdma, so no cast is needed; an unknown
        // value comes back as CellInfo.UNAVAILABLE.
        return source.cellIdentity.cpid
    }
}
