package com.v3d.android.library.radio.sim.processing.processors

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor
import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorValidator
import com.v3d.android.library.radio.sim.processing.TelephonyManagerWrapper
import com.v3d.android.library.radio.sim.processing.abstracts.SimKpiProcessor

/**
 * Subscription id of the SIM.
 */
internal class SubscriptionIdentifierSimProcessor(
    indicatorExtractor: IndicatorExtractor<TelephonyManagerWrapper, Int>,
    indicatorValidator: IndicatorValidator<TelephonyManagerWrapper, Int>
) : SimKpiProcessor<TelephonyManagerWrapper, Int, Int>(indicatorExtractor, indicatorValidator)
