/*
 * Reads the country code string from one CellInfoWcdma's identity; the getter exists only from API
 * P, hence the annotation.
 */
package com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.wcdma

import android.os.Build
import android.telephony.CellInfoWcdma

import androidx.annotation.RequiresApi

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor

/**
 * MCC as the platform gives it, three digits, or null when unknown.
 */
@RequiresApi(Build.VERSION_CODES.P)
class CellInfoWcdmaMccStringIndicatorExtractor : IndicatorExtractor<CellInfoWcdma, String> {
    override fun extract(source: CellInfoWcdma): String? {
        // The value stays a String, which keeps any leading zeros; a null value is passed straight
        // through.
        return source.cellIdentity.mccString
    }
}
