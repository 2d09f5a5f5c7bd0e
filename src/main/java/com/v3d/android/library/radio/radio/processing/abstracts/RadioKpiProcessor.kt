/*
 * Builds a KpiProcessor from extractor, converter and validator lists, with secondary constructors
 * that let callers pass one extractor or converter, or none. Every constructor ends in the primary
 * one, which hands its arguments unchanged to the superclass.
 */
package com.v3d.android.library.radio.radio.processing.abstracts

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorConverter
import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor
import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorValidator
import com.v3d.android.library.core.provider.extractor.abstracts.KpiProcessor

class RadioKpiProcessor<in S, out I, out O> (indicatorExtractors: List<IndicatorExtractor<S, I>?>,
                                       indicatorConverters: List<IndicatorConverter<S, I, O>?>? = null,
                                       indicatorValidator: IndicatorValidator<S, O>): KpiProcessor<S,I,O>(indicatorExtractors, indicatorConverters, indicatorValidator) {

    /**
     * A null converter yields a null list, not a list holding null.
     */
    constructor(indicatorExtractor: IndicatorExtractor<S, I>,
                indicatorConverter: IndicatorConverter<S, I, O>? = null,
                indicatorValidator: IndicatorValidator<S, O>): this(listOf(indicatorExtractor), indicatorConverter?.let { listOf(it) }, indicatorValidator)
    /**
     * Passes null for converters explicitly.
     */
    constructor(indicatorExtractors: List<IndicatorExtractor<S, I>?>,
                indicatorValidator: IndicatorValidator<S, O>): this(indicatorExtractors, null, indicatorValidator)
    /**
     * Wraps the single extractor in a one-element list.
     */
    constructor(indicatorExtractor: IndicatorExtractor<S, I>,
                indicatorValidator: IndicatorValidator<S, O>): this(listOf(indicatorExtractor), null, indicatorValidator)
}
