package com.v3d.equalcore.internal.provider.impl.sim.info.source;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.equalcore.internal.indicator.IndicatorConverter2;
import com.v3d.equalcore.internal.indicator.IndicatorExtractor2;
import com.v3d.equalcore.internal.indicator.IndicatorResolver;
import com.v3d.equalcore.internal.indicator.IndicatorValidator2;

import java.util.List;

/**
 * This decorator is used to get raw information about a SIM card
 *
 * <p>We need a generified class because the type of data source
 * may be Integer or a String depending on the information</p>
 *
 */
public class FilteredSimSource<S, I, O> extends IndicatorResolver<S, I, O> {

    /**
     * the anonymous filter we need to apply to the data we are collecting
     */
    @Nullable
    protected final KpiAnonymousFilter anonymousFilter;

    /**
     * Shortest form, with no converters and no anonymous filter.
     */
    public FilteredSimSource(@NonNull List<? extends IndicatorExtractor2<S, I>> extractors,
                                    @NonNull IndicatorValidator2<S, O> validators){
        this(extractors, null, validators, null);
    }

    /**
     * With converters but no anonymous filter. Converters may be null.
     */
    public FilteredSimSource(@NonNull List<? extends IndicatorExtractor2<S, I>> extractors,
                                    @Nullable List<? extends IndicatorConverter2<S, I, O>> converters,
                                    @NonNull IndicatorValidator2<S, O> validators){
        this(extractors, converters, validators, null);
    }

    /**
     * With an anonymous filter but no converters.
     */
    public FilteredSimSource(@NonNull List<? extends IndicatorExtractor2<S, I>> extractors,
                                    @NonNull IndicatorValidator2<S, O> validators,
                                    @Nullable KpiAnonymousFilter anonymousFilter){
        this(extractors, null, validators, anonymousFilter);
    }

    /**
     * All other constructors delegate here. Converters and the filter may be null, and the filter
     * is kept protected for subclasses.
     */
    public FilteredSimSource(@NonNull List<? extends IndicatorExtractor2<S, I>> extractors,
                                    @Nullable List<? extends IndicatorConverter2<S, I, O>> converters,
                                    @NonNull IndicatorValidator2<S, O> validators,
                                    @Nullable KpiAnonymousFilter anonymousFilter) {
        super(extractors, converters, validators);
        this.anonymousFilter = anonymousFilter;
    }

    /**
     * @return true when the anonymous filter forbids collecting this indicator (never by default)
     */
    public boolean shouldSkip() {
        return false;
    }

    /**
     * A skipped indicator is not read: it resolves to null.
     */
    @Nullable
    @Override
    public O resolve(@NonNull S element) {
        return shouldSkip() ? null : super.resolve(element);
    }
}
