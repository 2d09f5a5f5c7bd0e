package com.v3d.android.library.radio.sim.processing.processors

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor
import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorValidator
import com.v3d.android.library.radio.sim.processing.TelephonyManagerWrapper
import com.v3d.android.library.radio.sim.processing.abstracts.SimKpiProcessor

/**
 * Id of the default SMS subscription.
 */
internal class DefaultSmsSubscriptionIdSimProcessor(
    indicatorExtractors: List<IndicatorExtractor<TelephonyManagerWrapper, Int>>,
    indicatorValidator: IndicatorValidator<TelephonyManagerWrapper, Int>
) : SimKpiProcessor<TelephonyManagerWrapper, Int, Int>(indicatorExtractors, indicatorValidator)
