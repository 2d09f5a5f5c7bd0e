package com.v3d.android.library.radio.sim.processing.processors

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorConverter
import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor
import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorValidator
import com.v3d.android.library.radio.sim.processing.TelephonyManagerWrapper
import com.v3d.android.library.radio.sim.processing.abstracts.SimKpiProcessor

/**
 * MNC of the SIM operator, cut from its numeric code.
 */
internal class MncSimProcessor(
    indicatorExtractors: List<IndicatorExtractor<TelephonyManagerWrapper, String>>,
    indicatorConverters: List<IndicatorConverter<TelephonyManagerWrapper, String, String>>,
    indicatorValidator: IndicatorValidator<TelephonyManagerWrapper, String>
) : SimKpiProcessor<TelephonyManagerWrapper, String, String>(indicatorExtractors, indicatorConverters, indicatorValidator)
