/*
 * A String FilteredSimSource with a converter step; SimProviderFactory gives it the shared
 * operator extractors, one MccParser per extractor and a MaxLength3Validator, so it reads the same
 * raw values as OperatorProvider.
 */
package com.v3d.equalcore.internal.provider.impl.sim.provider;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.indicator.IndicatorConverter2;
import com.v3d.equalcore.internal.indicator.IndicatorExtractor2;
import com.v3d.equalcore.internal.indicator.IndicatorValidator2;
import com.v3d.equalcore.internal.provider.impl.sim.info.SimTelephony;
import com.v3d.equalcore.internal.provider.impl.sim.info.source.FilteredSimSource;

import java.util.List;

public class IccIdProvider extends FilteredSimSource<SimTelephony, String, String> {

    /**
     * Converters may be null; the list goes to the three-argument base constructor, validator
     * last.
     */
    public IccIdProvider(@NonNull List<? extends IndicatorExtractor2<SimTelephony, String>> operationList, @Nullable List<? extends IndicatorConverter2<SimTelephony, String, String>> converters, @NonNull IndicatorValidator2<SimTelephony, String> validator) {
        super(operationList, converters, validator);
    }
}
