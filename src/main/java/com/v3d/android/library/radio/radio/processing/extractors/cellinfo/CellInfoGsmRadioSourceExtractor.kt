package com.v3d.android.library.radio.radio.processing.extractors.cellinfo

import android.telephony.CellInfoGsm
import com.v3d.android.library.radio.radio.processing.abstracts.RadioKpiProcessor
import com.v3d.android.library.radio.radio.processing.abstracts.RadioSourceExtractor

/**
 * Processors of the GSM CellInfo indicators. Without arguments no indicator is read.
 */
class CellInfoGsmRadioSourceExtractor(
        operatorAlphaLongRadioProcessor: RadioKpiProcessor<CellInfoGsm, CharSequence?, String?>? = null,
        mccRadioProcessor: RadioKpiProcessor<CellInfoGsm, *, String?>? = null,
        mncRadioProcessor: RadioKpiProcessor<CellInfoGsm, *, String?>? = null,
        cidRadioProcessor: RadioKpiProcessor<CellInfoGsm, Int?, Int?>? = null,
        lacRadioProcessor: RadioKpiProcessor<CellInfoGsm, Int?, Int?>? = null,
        rssiDbmRadioProcessor: RadioKpiProcessor<CellInfoGsm, Int?, Int?>? = null,
        servedSignalRadioProcessor: RadioKpiProcessor<CellInfoGsm, Int?, Int?>? = null,
        timingAdvanceRadioProcessor: RadioKpiProcessor<CellInfoGsm, Int?, Int?>? = null,
        distanceFromCellRadioProcessor: RadioKpiProcessor<CellInfoGsm, Int?, Int?>? = null
) : RadioSourceExtractor<CellInfoGsm>(
        operatorNameRadioProcessor = operatorAlphaLongRadioProcessor,
        mccRadioProcessor = mccRadioProcessor,
        mncRadioProcessor = mncRadioProcessor,
        cidRadioProcessor = cidRadioProcessor,
        lacRadioProcessor = lacRadioProcessor,
        rssiDbmRadioProcessor = rssiDbmRadioProcessor,
        servedSignalRadioProcessor = servedSignalRadioProcessor,
        timingAdvanceRadioProcessor = timingAdvanceRadioProcessor,
        distanceFromCellRadioProcessor = distanceFromCellRadioProcessor
)
