package com.v3d.android.library.radio.radio.processing.extractors.celllocation

import android.telephony.ServiceState
import com.v3d.android.library.radio.radio.processing.abstracts.RadioKpiProcessor
import com.v3d.android.library.radio.radio.processing.abstracts.RadioSourceExtractor

/**
 * Processor of the operator name that the service state gives.
 */
class ServiceStateRadioSourceExtractor(
        operatorNameRadioProcessor: RadioKpiProcessor<ServiceState, CharSequence?, String?>? = null
) : RadioSourceExtractor<ServiceState>(
        operatorNameRadioProcessor = operatorNameRadioProcessor
)
