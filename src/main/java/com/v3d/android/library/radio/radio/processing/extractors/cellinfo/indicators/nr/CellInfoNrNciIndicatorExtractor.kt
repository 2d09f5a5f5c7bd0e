/*
 * Reads the NR cell identity from one CellInfoNr and hands it to the indicator pipeline as a Long.
 */
package com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.nr

import android.os.Build
import android.telephony.CellIdentityNr
import android.telephony.CellInfoNr

import androidx.annotation.RequiresApi

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor

/**
 * 36-bit NR cell identity.
 */
@RequiresApi(Build.VERSION_CODES.Q)
class CellInfoNrNciIndicatorExtractor : IndicatorExtractor<CellInfoNr, Long> {
    override fun extract(source: CellInfoNr): Long? {
        // Long is required because 36 bits exceed Int: the largest value, 2^36 - 1, is
        // 68719476735.
        return (source.cellIdentity as CellIdentityNr).nci
    }
}
