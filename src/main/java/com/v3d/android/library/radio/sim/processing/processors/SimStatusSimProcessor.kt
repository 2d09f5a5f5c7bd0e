package com.v3d.android.library.radio.sim.processing.processors

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorConverter
import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor
import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorValidator
import com.v3d.android.library.radio.sim.SimStatus
import com.v3d.android.library.radio.sim.processing.TelephonyManagerWrapper
import com.v3d.android.library.radio.sim.processing.abstracts.SimKpiProcessor

/**
 * SIM state, converted from the TelephonyManager code.
 */
internal class SimStatusSimProcessor(
    indicatorExtractors: List<IndicatorExtractor<TelephonyManagerWrapper, Int>>,
    indicatorConverters: List<IndicatorConverter<TelephonyManagerWrapper, Int, SimStatus>>,
    indicatorValidator: IndicatorValidator<TelephonyManagerWrapper, SimStatus>
) : SimKpiProcessor<TelephonyManagerWrapper, Int, SimStatus>(indicatorExtractors, indicatorConverters, indicatorValidator)
