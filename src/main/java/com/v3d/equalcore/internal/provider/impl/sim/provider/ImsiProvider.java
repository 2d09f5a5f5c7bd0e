/*
 * A String FilteredSimSource whose shouldSkip answer follows the KPI anonymity setting for the
 * IMSI key; the factory gives it subscriber-id extractors from selectProviders and an
 * ImeiValidator.
 */
package com.v3d.equalcore.internal.provider.impl.sim.provider;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.AnonymousFilter;
import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.equalcore.internal.indicator.IndicatorExtractor2;
import com.v3d.equalcore.internal.indicator.IndicatorValidator2;
import com.v3d.equalcore.internal.provider.impl.sim.info.SimTelephony;
import com.v3d.equalcore.internal.provider.impl.sim.info.source.FilteredSimSource;

import java.util.List;

/**
 * IMSI provider.
 */
public class ImsiProvider extends FilteredSimSource<SimTelephony, String, String> {

    /**
     * The filter may be null; shouldSkip below treats that case as a skip.
     */
    public ImsiProvider(@NonNull List<? extends IndicatorExtractor2<SimTelephony, String>> operationList, @NonNull IndicatorValidator2<SimTelephony, String> validator, @Nullable KpiAnonymousFilter anonymousFilter) {
        super(operationList, validator, anonymousFilter);
    }

    @Override
    public boolean shouldSkip() {
        // A null filter yields true, so without a filter this source always reports a skip;
        // otherwise the filter's verdict for AnonymousFilter.IMSI is returned.
        return anonymousFilter != null ? anonymousFilter.shouldBeAnonymous(AnonymousFilter.IMSI) : true;
    }
}
