package com.v3d.android.library.radio.sim.processing.converters

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorConverter
import com.v3d.android.library.radio.sim.processing.TelephonyManagerWrapper

/**
 * A class that implements the IndicatorConverter interface to extract the Mobile Network Code (MNC)
 * from an operator numeric String.
 */
class MncConverter : IndicatorConverter<TelephonyManagerWrapper, String, String> {

    /**
     * Converts the initial String value by extracting the characters starting from
     * index 3 if the length of the string is greater than or equal to 4.
     *
     * @param initialValue The initial String value.
     * @param source The TelephonyManagerWrapper used as the source of the value.
     * @return The converted String value, or null if the initial value length is 3 or less.
     */
    override fun convert(initialValue: String, source: TelephonyManagerWrapper): String? {
        // This uses the same length > 3 guard as MccConverter, so the two split the same strings
        // at the same index. For example, "310260" gives "260" and "20801" gives "01". A
        // three-character input returns null instead of an empty string.
        return if (initialValue.length > 3) {
            try {
                initialValue.substring(3)
            } catch (e: Exception) {
                null
            }
        } else {
            null
        }
    }
}
