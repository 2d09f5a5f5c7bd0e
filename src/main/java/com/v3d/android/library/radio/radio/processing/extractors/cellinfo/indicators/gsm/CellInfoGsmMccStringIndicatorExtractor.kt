/*
 * Returns the MCC string straight from the cell identity with no conversion.
 * CellIdentityGsm.getMccString exists only from API 28, which is why the class requires P.
 */
package com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.gsm

import android.os.Build
import android.telephony.CellInfoGsm

import androidx.annotation.RequiresApi

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor

/**
 * MCC as the platform gives it, three digits, or null when unknown.
 */
@RequiresApi(Build.VERSION_CODES.P)
class CellInfoGsmMccStringIndicatorExtractor : IndicatorExtractor<CellInfoGsm, String> {
    override fun extract(source: CellInfoGsm): String? {
        return source.cellIdentity.mccString
    }
}
