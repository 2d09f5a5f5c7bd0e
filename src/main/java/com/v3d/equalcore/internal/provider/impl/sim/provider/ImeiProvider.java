/*
 * An Integer FilteredSimSource with no extra behaviour; SimProviderFactory builds it from the
 * phone-count extractors picked by chooseProviders and a NonNegativeIntegerValidator.
 */
package com.v3d.equalcore.internal.provider.impl.sim.provider;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.indicator.IndicatorExtractor2;
import com.v3d.equalcore.internal.indicator.IndicatorValidator2;
import com.v3d.equalcore.internal.provider.impl.sim.info.SimTelephony;
import com.v3d.equalcore.internal.provider.impl.sim.info.source.FilteredSimSource;

import java.util.List;

public class ImeiProvider extends FilteredSimSource<SimTelephony, Integer, Integer> {

    /**
     * Two-argument base constructor: no converters and no anonymity filter.
     */
    public ImeiProvider(@NonNull List<? extends IndicatorExtractor2<SimTelephony, Integer>> operationList, @NonNull IndicatorValidator2<SimTelephony, Integer> validator) {
        super(operationList, validator);
    }
}
