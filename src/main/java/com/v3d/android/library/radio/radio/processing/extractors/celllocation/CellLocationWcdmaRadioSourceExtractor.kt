package com.v3d.android.library.radio.radio.processing.extractors.celllocation

import android.telephony.gsm.GsmCellLocation
import com.v3d.android.library.radio.radio.processing.abstracts.RadioKpiProcessor
import com.v3d.android.library.radio.radio.processing.abstracts.RadioSourceExtractor

/**
 * Processors of a UMTS cell location.
 */
class CellLocationWcdmaRadioSourceExtractor(
        cidRadioProcessor: RadioKpiProcessor<GsmCellLocation, Int?, Int?>? = null,
        lacRadioProcessor: RadioKpiProcessor<GsmCellLocation, Int?, Int?>? = null,
        pscRadioProcessor: RadioKpiProcessor<GsmCellLocation, Int?, Int?>? = null,
        rncRadioProcessor: RadioKpiProcessor<GsmCellLocation, Int?, Int?>? = null
) : RadioSourceExtractor<GsmCellLocation>(
        cidRadioProcessor = cidRadioProcessor,
        lacRadioProcessor = lacRadioProcessor,
        pscRadioProcessor = pscRadioProcessor,
        rncRadioProcessor = rncRadioProcessor
)
