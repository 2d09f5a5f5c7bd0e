/*
 * An Integer FilteredSimSource adding nothing to its base; SimProviderFactory wires it to
 * SMS-subscription-id extractors from selectProvidersBySdk and a NoOpIntegerCheck.
 */
package com.v3d.equalcore.internal.provider.impl.sim.provider;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.indicator.IndicatorExtractor2;
import com.v3d.equalcore.internal.indicator.IndicatorValidator2;
import com.v3d.equalcore.internal.provider.impl.sim.info.SimTelephony;
import com.v3d.equalcore.internal.provider.impl.sim.info.source.FilteredSimSource;

import java.util.List;

public class LacProvider extends FilteredSimSource<SimTelephony, Integer, Integer> {

    /**
     * Two-argument base constructor: no converters and no anonymity filter.
     */
    public LacProvider(@NonNull List<? extends IndicatorExtractor2<SimTelephony, Integer>> operationList, @NonNull IndicatorValidator2<SimTelephony, Integer> validator) {
        super(operationList, validator);
    }
}
