package com.v3d.android.library.radio.radio.processing.extractors.cellinfo

import android.telephony.CellInfoLte
import com.v3d.android.library.radio.radio.model.Band
import com.v3d.android.library.radio.radio.processing.abstracts.RadioKpiProcessor
import com.v3d.android.library.radio.radio.processing.abstracts.RadioSourceExtractor

/**
 * Processors of the LTE CellInfo indicators. Without arguments no indicator is read.
 */
class CellInfoLteRadioSourceExtractor(
        operatorAlphaLongRadioProcessor: RadioKpiProcessor<CellInfoLte, CharSequence?, String?>? = null,
        mccRadioProcessor: RadioKpiProcessor<CellInfoLte, *, String?>? = null,
        mncRadioProcessor: RadioKpiProcessor<CellInfoLte, *, String?>? = null,
        cidRadioProcessor: RadioKpiProcessor<CellInfoLte, Int?, Int?>? = null,
        tacRadioProcessor: RadioKpiProcessor<CellInfoLte, Int?, Int?>? = null,
        rssiDbmRadioProcessor: RadioKpiProcessor<CellInfoLte, Int?, Int?>? = null,
        servedSignalRadioProcessor: RadioKpiProcessor<CellInfoLte, Int?, Int?>? = null,
        servedQualityRadioProcessor: RadioKpiProcessor<CellInfoLte, Int?, Int?>? = null,
        cqiRadioProcessor: RadioKpiProcessor<CellInfoLte, Int?, Int?>? = null,
        snrRadioProcessor: RadioKpiProcessor<CellInfoLte, Int?, Int?>? = null,
        pciRadioProcessor: RadioKpiProcessor<CellInfoLte, Int?, Int?>? = null,
        eNodeBRadioProcessor: RadioKpiProcessor<CellInfoLte, Int?, Int?>? = null,
        cid4GRadioProcessor: RadioKpiProcessor<CellInfoLte, Int?, Int?>? = null,
        timingAdvanceRadioProcessor: RadioKpiProcessor<CellInfoLte, Int?, Int?>? = null,
        earfcnRadioProcessor: RadioKpiProcessor<CellInfoLte, Int?, Int?>? = null,
        bandwidthRadioProcessor: RadioKpiProcessor<CellInfoLte, Int?, Int?>? = null,
        distanceFromCellRadioProcessor: RadioKpiProcessor<CellInfoLte, Int?, Int?>? = null,
        bandRadioProcessor: RadioKpiProcessor<CellInfoLte, Int?, Band?>? = null
) : RadioSourceExtractor<CellInfoLte>(
        operatorNameRadioProcessor = operatorAlphaLongRadioProcessor,
        mccRadioProcessor = mccRadioProcessor,
        mncRadioProcessor = mncRadioProcessor,
        cidRadioProcessor = cidRadioProcessor,
        tacRadioProcessor = tacRadioProcessor,
        rssiDbmRadioProcessor = rssiDbmRadioProcessor,
        servedSignalRadioProcessor = servedSignalRadioProcessor,
        servedQualityRadioProcessor = servedQualityRadioProcessor,
        cqiRadioProcessor = cqiRadioProcessor,
        snrRadioProcessor = snrRadioProcessor,
        pciRadioProcessor = pciRadioProcessor,
        eNodeBRadioProcessor = eNodeBRadioProcessor,
        cid4GRadioProcessor = cid4GRadioProcessor,
        timingAdvanceRadioProcessor = timingAdvanceRadioProcessor,
        earfcnRadioProcessor = earfcnRadioProcessor,
        bandwidthRadioProcessor = bandwidthRadioProcessor,
        distanceFromCellRadioProcessor = distanceFromCellRadioProcessor,
        bandRadioProcessor = bandRadioProcessor
)
