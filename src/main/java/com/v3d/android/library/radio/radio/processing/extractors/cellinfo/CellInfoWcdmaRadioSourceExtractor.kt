/*
 * Configures a RadioSourceExtractor for WCDMA cells from optional per-field processors. The
 * extractor covers the operator name, MCC, MNC, cell id, LAC, RSSI, PSC, RNC, served signal and
 * served quality. Each processor defaults to null, so callers supply only the fields they need.
 */
package com.v3d.android.library.radio.radio.processing.extractors.cellinfo

import android.telephony.CellInfoWcdma

import com.v3d.android.library.radio.radio.processing.abstracts.RadioKpiProcessor
import com.v3d.android.library.radio.radio.processing.abstracts.RadioSourceExtractor

/**
 * The superclass takes its processors by position. The null in the sixth argument keeps rssiDbm,
 * psc, rnc, served signal and served quality in their expected slots, and leaves that sixth field
 * with no processor for WCDMA.
 */
class CellInfoWcdmaRadioSourceExtractor(operatorAlphaLongRadioProcessor: RadioKpiProcessor<CellInfoWcdma, CharSequence, String>? = null,
                                        mccRadioProcessor: RadioKpiProcessor<CellInfoWcdma, *, String>? = null,
                                        mncRadioProcessor: RadioKpiProcessor<CellInfoWcdma, *, String>? = null,
                                        ciRadioProcessor: RadioKpiProcessor<CellInfoWcdma, Int, Int?>? = null,
                                        lacRadioProcessor: RadioKpiProcessor<CellInfoWcdma, Int, Int?>? = null,
                                        rssiDbmRadioProcessor: RadioKpiProcessor<CellInfoWcdma, Int, Int?>? = null,
                                        pscRadioProcessor: RadioKpiProcessor<CellInfoWcdma, Int, Int?>? = null,
                                        rncRadioProcessor: RadioKpiProcessor<CellInfoWcdma, Int, Int?>? = null,
                                        servedSignalRadioProcessor: RadioKpiProcessor<CellInfoWcdma, Int, Int?>? = null,
                                        servedQualityRadioProcessor: RadioKpiProcessor<CellInfoWcdma, Int, Int?>? = null) : RadioSourceExtractor<CellInfoWcdma>(
        operatorAlphaLongRadioProcessor,
        mccRadioProcessor,
        mncRadioProcessor,
        ciRadioProcessor,
        lacRadioProcessor,
        null,
        rssiDbmRadioProcessor,
        pscRadioProcessor,
        rncRadioProcessor,
        servedSignalRadioProcessor,
        servedQualityRadioProcessor)
