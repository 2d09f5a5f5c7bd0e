/*
 * Declares an Integer-valued FilteredSimSource that adds nothing to its base; SimProviderFactory
 * fills it with data-subscription-id extractors from selectProvidersBySdk and a
 * NoOpIntegerValidator.
 */
package com.v3d.equalcore.internal.provider.impl.sim.provider;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.indicator.IndicatorExtractor2;
import com.v3d.equalcore.internal.indicator.IndicatorValidator2;
import com.v3d.equalcore.internal.provider.impl.sim.info.SimTelephony;
import com.v3d.equalcore.internal.provider.impl.sim.info.source.FilteredSimSource;

import java.util.List;

public class CellIdProvider extends FilteredSimSource<SimTelephony, Integer, Integer> {

    /**
     * Uses the two-argument base constructor, so no converters and no anonymity filter are set.
     */
    public CellIdProvider(@NonNull List<? extends IndicatorExtractor2<SimTelephony, Integer>> operationList, @NonNull IndicatorValidator2<SimTelephony, Integer> validator) {
        super(operationList, validator);
    }
}
