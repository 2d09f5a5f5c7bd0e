/*
 * Reads the network code string from one CellInfoNr's identity and hands it to the indicator
 * pipeline unchanged.
 */
package com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.nr

import android.os.Build
import android.telephony.CellIdentityNr
import android.telephony.CellInfoNr

import androidx.annotation.RequiresApi

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor

/**
 * MNC of the NR cell, or null when unknown.
 */
@RequiresApi(Build.VERSION_CODES.Q)
class CellInfoNrMncIndicatorExtractor : IndicatorExtractor<CellInfoNr, String> {
    override fun extract(source: CellInfoNr): String? {
        // The cast is needed because the base CellIdentity type has no mncString getter; a null
        // string is passed through as null.
        return (source.cellIdentity as CellIdentityNr).mncString
    }
}
