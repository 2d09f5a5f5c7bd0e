package com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.commons

import android.telephony.SignalStrength

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor

/**
 * SignalStrength indicator extractor.
 */
abstract class SignalStrengthIndicatorExtractor<O> : IndicatorExtractor<SignalStrength, O> {
    /**
     * This method allows to extract a value from the toString result of the SignalStrength object.
     * It formats the result which is a String with space separated numbers.
     * For example : 96 98 -11 -403 -122 -108 -44 -1 -1 -1 -1 -1 -1 15 99 2 4 -1
     * @param signalStrength signal strength object.
     * @param index index of the wanted value in the converted SignalStrength object.
     * @return the int expected value or null.
     */
    protected fun extractValue(signalStrength: SignalStrength, index: Int): Int? {
        // Splitting on a single space means two spaces in a row leave an empty token, which shifts
        // later indexes and fails to parse.
        val converted = signalStrength.toString().split(" ")
        if (converted.size > index) {
            try {
                // Whitespace and control characters are trimmed; a token that is not an integer
                // gives null instead of throwing.
                return converted[index].trim { it <= ' ' }.toInt()
            } catch (e: NumberFormatException) {
                return null
            }
        }
        // An index past the last token also gives null.
        return null
    }
}
