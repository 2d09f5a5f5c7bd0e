/*
 * Returns the MNC string straight from the LTE cell identity with no conversion.
 * CellIdentityLte.getMncString exists only from API 28, which is why the class requires P.
 */
package com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.lte

import android.os.Build
import android.telephony.CellInfoLte

import androidx.annotation.RequiresApi

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor

/**
 * MNC as the platform gives it, two or three digits, or null when unknown.
 */
@RequiresApi(Build.VERSION_CODES.P)
class CellInfoLteMncStringIndicatorExtractor : IndicatorExtractor<CellInfoLte, String> {
    override fun extract(source: CellInfoLte): String? {
        return source.cellIdentity.mncString
    }
}
