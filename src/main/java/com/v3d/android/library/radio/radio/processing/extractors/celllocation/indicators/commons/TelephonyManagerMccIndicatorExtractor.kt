/*
 * Parses the mobile country code from an operator code string by taking its first three digits. It
 * returns null for anything too short or not purely numeric.
 */
package com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.commons

import android.text.TextUtils

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor

/**
 * TelephonyManager MCC indicator extractor.
 */
internal class TelephonyManagerMccIndicatorExtractor : IndicatorExtractor<String, Int> {
    override fun extract(source: String): Int? = extractMcc(source)
    private fun extractMcc(operatorNetworkCode: String?): Int? {
        // Requires more than three characters, so "20801" yields 208 while "208" alone yields
        // null.
        if (operatorNetworkCode.isNullOrEmpty() || operatorNetworkCode.length <= 3 || !TextUtils.isDigitsOnly(
                operatorNetworkCode
            )
        ) {
            return null
        }
        return try {
            Integer.parseInt(operatorNetworkCode.substring(0, 3))
        } catch (exception: NumberFormatException) {
            null
        }
    }
}
