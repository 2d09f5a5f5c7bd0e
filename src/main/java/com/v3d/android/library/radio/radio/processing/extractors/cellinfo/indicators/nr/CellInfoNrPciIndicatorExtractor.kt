/*
 * Reads the physical cell id from one CellInfoNr's identity and hands it to the indicator pipeline
 * unchanged.
 */
package com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.nr

import android.os.Build
import android.telephony.CellIdentityNr
import android.telephony.CellInfoNr

import androidx.annotation.RequiresApi

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor

/**
 * Physical cell id.
 */
@RequiresApi(Build.VERSION_CODES.Q)
class CellInfoNrPciIndicatorExtractor : IndicatorExtractor<CellInfoNr, Int> {
    override fun extract(source: CellInfoNr): Int? {
        // The cast is needed because the base CellIdentity type has no pci getter; NR PCIs run
        // from 0 to 1007.
        return (source.cellIdentity as CellIdentityNr).pci
    }
}
