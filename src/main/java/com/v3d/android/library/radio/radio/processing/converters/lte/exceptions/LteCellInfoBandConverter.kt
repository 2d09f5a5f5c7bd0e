/*
 * Converter that delegates to Band.getBandFromEarfcn, so the band table lives in Band; the source
 * is ignored and only the EARFCN matters.
 */
package com.v3d.android.library.radio.radio.processing.converters.lte.exceptions

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorConverter
import com.v3d.android.library.radio.radio.model.Band

/**
 * Gives the LTE band holding an EARFCN, e.g. 1300 gives BAND_3; a channel in no band gives null.
 */
class LteCellInfoBandConverter<S> : IndicatorConverter<S, Int?, Band> {
    override fun convert(initialValue: Int, source: S): Band? = Band.getBandFromEarfcn(initialValue)
}
