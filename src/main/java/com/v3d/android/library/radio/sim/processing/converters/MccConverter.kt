package com.v3d.android.library.radio.sim.processing.converters

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorConverter
import com.v3d.android.library.radio.sim.processing.TelephonyManagerWrapper

/**
 * A converter class responsible for extracting the Mobile Country Code (MCC) from an operator numeric String.
 */
class MccConverter : IndicatorConverter<TelephonyManagerWrapper, String, String> {

    /**
     * Converts the initial String value to the MCC (Mobile Country Code) by extracting the first three characters if the length is greater than three.
     *
     * @param initialValue The initial String value.
     * @param source The TelephonyManagerWrapper source object.
     * @return The MCC as a String, or null if the initial value length is 3 or less.
     */
    override fun convert(initialValue: String, source: TelephonyManagerWrapper): String? {
        // The MCC is the first three characters, for example "310260" gives "310". A string of
        // exactly three characters has no MNC after it and returns null, which matches the
        // MncConverter guard.
        return if (initialValue.length > 3) {
            try {
                initialValue.substring(0, 3)
            } catch (e: Exception) {
                null
            }
        } else {
            null
        }
    }
}
