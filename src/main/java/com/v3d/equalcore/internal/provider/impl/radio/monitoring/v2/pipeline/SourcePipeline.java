/*
 * Packages one or more extractors, optional converters and one validator for handing to
 * IndicatorResolver. Both single-item constructors wrap their arguments in singleton lists and
 * delegate to the list constructor, which passes everything straight to the superclass. A null
 * converter becomes a null converter list rather than a list holding null. The two-argument form
 * always passes null converters, for pipelines where the extracted type is used as the output
 * unchanged.
 */
package com.v3d.equalcore.internal.provider.impl.radio.monitoring.v2.pipeline;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.indicator.IndicatorConverter2;
import com.v3d.equalcore.internal.indicator.IndicatorExtractor2;
import com.v3d.equalcore.internal.indicator.IndicatorResolver;
import com.v3d.equalcore.internal.indicator.IndicatorValidator2;

import java.util.Collections;
import java.util.List;

/**
 * Helper class to define a default conversion pipeline
 * to use for given indicator sources.
 * @param <S> sources holder type.
 * @param <I> indicator input type.
 * @param <O> indicator output type.
 */

public class SourcePipeline<S, I, O> extends IndicatorResolver<S, I, O> {

    public SourcePipeline(@NonNull IndicatorExtractor2<S, I> indicatorExtractor,
                          @Nullable IndicatorConverter2<S, I, O> indicatorConverter,
                          @NonNull IndicatorValidator2<S, O> indicatorValidator) {
        // Collections.singletonList gives immutable one-element lists, so the resolver cannot add
        // stages to them.
        this(Collections.singletonList(indicatorExtractor),
                indicatorConverter != null ? Collections.singletonList(indicatorConverter) : null,
                indicatorValidator);
    }


    public SourcePipeline(@NonNull IndicatorExtractor2<S, I> indicatorExtractor,
                          @NonNull IndicatorValidator2<S, O> indicatorValidator) {
        this(Collections.singletonList(indicatorExtractor),null,indicatorValidator);
    }

    public SourcePipeline(@NonNull List<? extends IndicatorExtractor2<S, I>> extractors,
                          @Nullable List<? extends IndicatorConverter2<S, I, O>> converters,
                          @NonNull IndicatorValidator2<S, O> validator) {
        super(extractors,converters,validator);
    }

}
