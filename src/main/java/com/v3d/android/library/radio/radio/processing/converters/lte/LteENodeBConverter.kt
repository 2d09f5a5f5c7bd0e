/*
 * Returns the upper 20 of 28 bits of a cell identity, the value shifted right by 8, by reading a
 * zero-padded binary string.
 */
package com.v3d.android.library.radio.radio.processing.converters.lte

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorConverter

class LteENodeBConverter<S> : IndicatorConverter<S, Int?, Int> {

    override fun convert(initialValue: Int, source: S): Int? = extractENodeB(initialValue)

    private fun extractENodeB(cellIdentifier: Int): Int? {
        //Extraction of 28 bits
        val binaryENodeB = Integer.toBinaryString(cellIdentifier) // Keep 20 first bits (eNodeB), left-padded with 0 if needed
            .let { extractionCI -> String.format("%28s", extractionCI).replace(' ', '0') }
        // Inputs needing more than 28 digits, negatives included, give null; 70000 gives 273.
        return binaryENodeB.takeIf { extractionCI -> extractionCI.length == 28 }
                ?.let { Integer.parseInt(binaryENodeB.substring(0, 20), 2) }
    }
}
