package com.v3d.android.library.radio.radio.processing.extractors.cellinfo

import android.telephony.CellInfoNr

import com.v3d.android.library.radio.radio.processing.abstracts.RadioKpiProcessor
import com.v3d.android.library.radio.radio.processing.abstracts.RadioSourceExtractor

/**
 * Processors of the NR CellInfo indicators, passed by position to the reduced base constructor.
 * Without arguments no indicator is read.
 */
class CellInfoNrRadioSourceExtractor(
        operatorAlphaLongRadioProcessor: RadioKpiProcessor<CellInfoNr, CharSequence?, String?>? = null,
        mccRadioProcessor: RadioKpiProcessor<CellInfoNr, *, String?>? = null,
        mncRadioProcessor: RadioKpiProcessor<CellInfoNr, *, String?>? = null,
        nciRadioProcessor: RadioKpiProcessor<CellInfoNr, Long?, Long?>? = null,
        tacRadioProcessor: RadioKpiProcessor<CellInfoNr, Int?, Int?>? = null,
        pciRadioProcessor: RadioKpiProcessor<CellInfoNr, Int?, Int?>? = null,
        arfcnRadioProcessor: RadioKpiProcessor<CellInfoNr, Int?, Int?>? = null,
        csiRsrpRadioProcessor: RadioKpiProcessor<CellInfoNr, Int?, Int?>? = null,
        csiRsrqRadioProcessor: RadioKpiProcessor<CellInfoNr, Int?, Int?>? = null,
        csiSinrRadioProcessor: RadioKpiProcessor<CellInfoNr, Int?, Int?>? = null,
        ssRsrpRadioProcessor: RadioKpiProcessor<CellInfoNr, Int?, Int?>? = null,
        ssRsrqRadioProcessor: RadioKpiProcessor<CellInfoNr, Int?, Int?>? = null,
        ssSinrRadioProcessor: RadioKpiProcessor<CellInfoNr, Int?, Int?>? = null
) : RadioSourceExtractor<CellInfoNr>(
        operatorAlphaLongRadioProcessor,
        mccRadioProcessor,
        mncRadioProcessor,
        nciRadioProcessor,
        tacRadioProcessor,
        pciRadioProcessor,
        arfcnRadioProcessor,
        csiRsrpRadioProcessor,
        csiRsrqRadioProcessor,
        csiSinrRadioProcessor,
        ssRsrpRadioProcessor,
        ssRsrqRadioProcessor,
        ssSinrRadioProcessor
)
