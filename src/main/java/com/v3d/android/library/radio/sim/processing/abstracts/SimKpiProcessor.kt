/*
 * Extends KpiProcessor for SIM indicators by adding a KpiAnonymousFilter that only subclasses can
 * reach; extractors, converters and the validator go to KpiProcessor unchanged. The in/out
 * variance lets a processor built for a wider source type, or with narrower result types, be
 * assigned where other types are expected. The secondary constructors only wrap single items in
 * lists and fill in nulls.
 */
package com.v3d.android.library.radio.sim.processing.abstracts

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter
import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorConverter
import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor
import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorValidator
import com.v3d.android.library.core.provider.extractor.abstracts.KpiProcessor

/**
 * KpiProcessor implementation specialized for sim code, holding an optional [KpiAnonymousFilter].
 * @param indicatorExtractors [IndicatorExtractor] used by this [SimKpiProcessor]
 * @param indicatorConverters [IndicatorConverter] used by this [SimKpiProcessor]
 * @param indicatorValidator [IndicatorValidator] used by this [SimKpiProcessor]
 * @param kpiAnonymousFilter The [KpiAnonymousFilter] held by this [SimKpiProcessor]
 */
open class SimKpiProcessor<in S, out I, out O>(
    indicatorExtractors: List<IndicatorExtractor<S, I>>,
    indicatorConverters: List<IndicatorConverter<S, I, O>>? = null,
    indicatorValidator: IndicatorValidator<S, O>,
    protected val kpiAnonymousFilter: KpiAnonymousFilter? = null
) : KpiProcessor<S, I, O>(indicatorExtractors, indicatorConverters, indicatorValidator) {

    /**
     * Wraps the extractor and converter in one-element lists; a null converter gives a null list,
     * not an empty one, and no filter is set.
     */
    constructor(indicatorExtractor: IndicatorExtractor<S, I>, indicatorConverter: IndicatorConverter<S, I, O>? = null, indicatorValidator: IndicatorValidator<S, O>) :
            this(listOf(indicatorExtractor), indicatorConverter?.let { listOf(it) }, indicatorValidator, null)

    /**
     * Single extractor with no converters and no filter.
     */
    constructor(indicatorExtractor: IndicatorExtractor<S, I>, indicatorValidator: IndicatorValidator<S, O>) :
            this(listOf(indicatorExtractor), null, indicatorValidator, null)

    /**
     * When called with just a list and a validator, Kotlin picks this overload over the next one,
     * because it needs no default argument.
     */
    constructor(indicatorExtractors: List<IndicatorExtractor<S, I>>, indicatorValidator: IndicatorValidator<S, O>) :
            this(indicatorExtractors, null, indicatorValidator, null)

    /**
     * This is the only secondary constructor that can set the filter, which stays null when
     * omitted.
     */
    constructor(indicatorExtractors: List<IndicatorExtractor<S, I>>,
                    indicatorValidator: IndicatorValidator<S, O>, kpiAnonymousFilter: KpiAnonymousFilter? = null) :
            this(indicatorExtractors, null, indicatorValidator, kpiAnonymousFilter)
}
