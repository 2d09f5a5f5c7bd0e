/*
 * Reads a signal value by parsing the toString text of a CellInfoWcdma instead of calling an
 * accessor; it is open for subclassing and limited to API 30.
 */
package com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.wcdma

import android.os.Build
import android.telephony.CellInfoWcdma
import androidx.annotation.RequiresApi
import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor

@RequiresApi(Build.VERSION_CODES.R)
internal open class CellInfoWcdmaRssiDbmStringIndicatorExtractor : IndicatorExtractor<CellInfoWcdma, Int> {
    override fun extract(source: CellInfoWcdma): Int? {
        val extractedLine = source.toString()
        return REGEX_RSSI.find(extractedLine)?.groupValues?.getOrNull(1)?.toInt()
    }

    companion object {
        /**
         * find takes the first "ss=" and captures up to the next space, so "ss=-85 " yields -85,
         * and no match gives null.
         */
        private val REGEX_RSSI = Regex("ss=([^ ]*)")
    }
}
