package com.v3d.android.library.radio.sim.processing.processors

import com.v3d.android.library.core.anonymous.AnonymousFilter
import com.v3d.android.library.core.anonymous.KpiAnonymousFilter
import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor
import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorValidator
import com.v3d.android.library.radio.sim.processing.TelephonyManagerWrapper
import com.v3d.android.library.radio.sim.processing.abstracts.SimKpiProcessor

/**
 * IMSI of the SIM, not read when the KPIs are anonymous.
 */
internal class ImsiSimProcessor(
    indicatorExtractors: List<IndicatorExtractor<TelephonyManagerWrapper, String>>,
    indicatorValidator: IndicatorValidator<TelephonyManagerWrapper, String>,
    kpiAnonymousFilter: KpiAnonymousFilter
) : SimKpiProcessor<TelephonyManagerWrapper, String, String>(indicatorExtractors, indicatorValidator, kpiAnonymousFilter) {

    /**
     * When the filter asks for anonymity, nothing is read and the value stays null.
     */
    override fun process(source: TelephonyManagerWrapper?): String? =
        super.process(if (kpiAnonymousFilter?.shouldBeAnonymous(AnonymousFilter.IMSI) == true) null else source)
}
