/*
 * Parses the mobile network code as everything after the first three characters of an operator
 * code string. It returns null when there is nothing after them.
 */
package com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.commons

import android.text.TextUtils

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor

/**
 * TelephonyManager MNC indicator extractor.
 */
internal class TelephonyManagerMncIndicatorExtractor : IndicatorExtractor<String, Int> {
    override fun extract(source: String): Int? = extractMnc(source)

    private fun extractMnc(operatorNetworkCode: String?): Int? {
        if (operatorNetworkCode.isNullOrEmpty() || operatorNetworkCode.length <= 3) {
            return null
        }
        try {
            // There is no digit check here: "20801" gives 1, losing the leading zero, and a
            // non-numeric tail gives null.
            return Integer.parseInt(operatorNetworkCode.substring(3))
        } catch (exception: NumberFormatException) {
            return null
        }
    }
}
