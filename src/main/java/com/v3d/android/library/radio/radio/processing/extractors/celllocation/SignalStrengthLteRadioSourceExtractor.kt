package com.v3d.android.library.radio.radio.processing.extractors.celllocation

import android.telephony.SignalStrength
import com.v3d.android.library.radio.radio.processing.abstracts.RadioKpiProcessor
import com.v3d.android.library.radio.radio.processing.abstracts.RadioSourceExtractor

/**
 * Processors of the LTE signal strength.
 */
class SignalStrengthLteRadioSourceExtractor(
        rssiDbmRadioProcessor: RadioKpiProcessor<SignalStrength, Int?, Int?>? = null,
        servedSignalRadioProcessor: RadioKpiProcessor<SignalStrength, Int?, Int?>? = null,
        servedQualityRadioProcessor: RadioKpiProcessor<SignalStrength, Int?, Int?>? = null,
        cqiRadioProcessor: RadioKpiProcessor<SignalStrength, Int?, Int?>? = null,
        snrRadioProcessor: RadioKpiProcessor<SignalStrength, Int?, Int?>? = null
) : RadioSourceExtractor<SignalStrength>(
        rssiDbmRadioProcessor = rssiDbmRadioProcessor,
        servedSignalRadioProcessor = servedSignalRadioProcessor,
        servedQualityRadioProcessor = servedQualityRadioProcessor,
        cqiRadioProcessor = cqiRadioProcessor,
        snrRadioProcessor = snrRadioProcessor
)
