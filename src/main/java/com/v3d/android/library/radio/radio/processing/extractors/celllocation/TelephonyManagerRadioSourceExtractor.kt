package com.v3d.android.library.radio.radio.processing.extractors.celllocation

import com.v3d.android.library.radio.radio.processing.abstracts.RadioKpiProcessor
import com.v3d.android.library.radio.radio.processing.abstracts.RadioSourceExtractor

/**
 * Processors of the network operator code (MCC followed by MNC) that TelephonyManager gives.
 */
class TelephonyManagerRadioSourceExtractor(
        mccRadioProcessor: RadioKpiProcessor<String, *, String?>? = null,
        mncRadioProcessor: RadioKpiProcessor<String, *, String?>? = null
) : RadioSourceExtractor<String>(
        mccRadioProcessor = mccRadioProcessor,
        mncRadioProcessor = mncRadioProcessor
)
