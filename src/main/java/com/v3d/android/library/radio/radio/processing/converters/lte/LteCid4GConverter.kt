/*
 * Returns the low 8 bits of a cell identity by reading a zero-padded 28-digit binary string; the
 * source is ignored.
 */
package com.v3d.android.library.radio.radio.processing.converters.lte

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorConverter

class LteCid4GConverter<S> : IndicatorConverter<S, Int?, Int> {

    override fun convert(initialValue: Int, source: S): Int? = extractCI(initialValue)

    private fun extractCI(cellIdentifier: Int): Int? {
        //Extraction of 28 bits
        val binaryCI = Integer.toBinaryString(cellIdentifier) // Keep 8 last bits (cid), left-padded with 0 if needed
            .let { extractionCI -> String.format("%28s", extractionCI).replace(' ', '0') }
        // Negative values, or values of 2^28 and up, need more than 28 digits and give null; 300
        // gives 44.
        return binaryCI.takeIf { extractionCI -> extractionCI.length == 28 }
                ?.let { Integer.parseInt(binaryCI.substring(20), 2) }
    }
}
