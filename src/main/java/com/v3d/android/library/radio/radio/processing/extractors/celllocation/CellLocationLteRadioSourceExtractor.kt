package com.v3d.android.library.radio.radio.processing.extractors.celllocation

import android.telephony.gsm.GsmCellLocation
import com.v3d.android.library.radio.radio.processing.abstracts.RadioKpiProcessor
import com.v3d.android.library.radio.radio.processing.abstracts.RadioSourceExtractor

/**
 * Processors of an LTE cell location, which the platform reports as a GsmCellLocation holding the cell id and the TAC.
 */
class CellLocationLteRadioSourceExtractor(
        cidRadioProcessor: RadioKpiProcessor<GsmCellLocation, Int?, Int?>? = null,
        tacRadioProcessor: RadioKpiProcessor<GsmCellLocation, Int?, Int?>? = null,
        eNodeBRadioProcessor: RadioKpiProcessor<GsmCellLocation, Int?, Int?>? = null,
        cid4GRadioProcessor: RadioKpiProcessor<GsmCellLocation, Int?, Int?>? = null
) : RadioSourceExtractor<GsmCellLocation>(
        cidRadioProcessor = cidRadioProcessor,
        tacRadioProcessor = tacRadioProcessor,
        eNodeBRadioProcessor = eNodeBRadioProcessor,
        cid4GRadioProcessor = cid4GRadioProcessor
)
