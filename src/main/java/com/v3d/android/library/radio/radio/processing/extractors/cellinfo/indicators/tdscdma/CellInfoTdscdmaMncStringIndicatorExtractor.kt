/*
 * Reads the network code string from one CellInfoTdscdma's identity and hands it to the indicator
 * pipeline unchanged.
 */
package com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.tdscdma

import android.os.Build
import android.telephony.CellInfoTdscdma

import androidx.annotation.RequiresApi

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor

/**
 * MNC as the platform gives it, two or three digits, or null when unknown.
 */
@RequiresApi(Build.VERSION_CODES.Q)
class CellInfoTdscdmaMncStringIndicatorExtractor : IndicatorExtractor<CellInfoTdscdma, String> {
    override fun extract(source: CellInfoTdscdma): String? {
        // The value stays a String, so "01" and "001" remain distinct instead of both becoming 1
        // as they would as a number.
        return source.cellIdentity.mncString
    }
}
