/*
 * A String FilteredSimSource that shares its extractor list with IccIdProvider but converts each
 * value with its own MncParser and checks it with a LengthBelowThreeValidator in
 * SimProviderFactory.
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

/**
 * OperatorID Provider.
 */
public class OperatorProvider extends FilteredSimSource<SimTelephony, String, String> {

    /**
     * Converters may be null; when given, the factory sizes them to the extractor list.
     */
    public OperatorProvider(@NonNull List<? extends IndicatorExtractor2<SimTelephony, String>> operationList, @Nullable List<? extends IndicatorConverter2<SimTelephony, String, String>> converters, @NonNull IndicatorValidator2<SimTelephony, String> validator) {
        super(operationList, converters, validator);
    }
}
