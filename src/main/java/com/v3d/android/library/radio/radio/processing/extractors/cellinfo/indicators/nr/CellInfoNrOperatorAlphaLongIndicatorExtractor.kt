/*
 * Reads the long operator name from one CellInfoNr's identity and keeps it as a CharSequence,
 * without converting it to a String.
 */
package com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.nr

import android.os.Build
import android.telephony.CellIdentityNr
import android.telephony.CellInfoNr

import androidx.annotation.RequiresApi

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor

/**
 * Long operator name of the NR cell.
 */
@RequiresApi(Build.VERSION_CODES.Q)
class CellInfoNrOperatorAlphaLongIndicatorExtractor : IndicatorExtractor<CellInfoNr, CharSequence> {
    override fun extract(source: CellInfoNr): CharSequence? {
        // The cast is needed because CellInfoNr declares its identity as the base CellIdentity
        // type; a missing name is returned as null.
        return (source.cellIdentity as CellIdentityNr).operatorAlphaLong
    }
}
