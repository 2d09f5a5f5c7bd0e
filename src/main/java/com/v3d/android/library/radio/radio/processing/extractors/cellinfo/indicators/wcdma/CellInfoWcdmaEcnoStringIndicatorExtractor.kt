/*
 * Reads an ecno value by parsing the toString text of a CellInfoWcdma, and needs API 29.
 */
package com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.wcdma

import android.os.Build
import android.telephony.CellInfoWcdma
import androidx.annotation.RequiresApi
import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor

@RequiresApi(Build.VERSION_CODES.Q)
internal open class CellInfoWcdmaEcnoStringIndicatorExtractor: IndicatorExtractor<CellInfoWcdma, Int> {
    override fun extract(source: CellInfoWcdma): Int? {
        val extractedLine = source.toString()
        // Captures the text after "ecno=" up to the next space, so "ecno=-12 " gives -12, and no
        // match gives null.
        return REGEX_ECNO.find(extractedLine)?.groupValues?.getOrNull(1)?.toInt()
    }

    companion object {
        private val REGEX_ECNO = Regex("ecno=([^ ]*)")
    }
}
