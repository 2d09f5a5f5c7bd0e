/*
 * Configures a RadioSourceExtractor for SignalStrength that carries only the NR SS rsrp, rsrq and
 * sinr processors, passing null for all other arguments of the base constructor.
 */
package com.v3d.android.library.radio.radio.processing.extractors.celllocation

import android.telephony.SignalStrength
import com.v3d.android.library.radio.radio.processing.abstracts.RadioKpiProcessor
import com.v3d.android.library.radio.radio.processing.abstracts.RadioSourceExtractor

/**
 * All three processors default to null, so a bare call gives an extractor with no NR processors,
 * and their position in the argument list decides which base slot each fills.
 */
class SignalStrengthNrRadioSourceExtractor(
    ssRsrpRadioProcessor: RadioKpiProcessor<SignalStrength, Int?, Int>? = null,
    ssRsrqRadioProcessor: RadioKpiProcessor<SignalStrength, Int?, Int>? = null,
    ssSinrRadioProcessor: RadioKpiProcessor<SignalStrength, Int?, Int>? = null
): RadioSourceExtractor<SignalStrength>(
    null,
    null,
    null,
    null,
    null,
    null,
    null,
    null,
    null,
    null,
    null,
    null,
    null,
    null,
    null,
    null,
    null,
    null,
    null,
    null,
    null,
    null,
    null,
    ssRsrpRadioProcessor,
    ssRsrqRadioProcessor,
    ssSinrRadioProcessor,
    null,
    null,
    null,
    null,
    null
)
