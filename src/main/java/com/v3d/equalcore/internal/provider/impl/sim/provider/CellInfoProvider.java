/*
 * Same shape as CellIdProvider; the factory feeds it voice-subscription-id extractors from
 * selectProvidersBySdk and a PassThroughIntegerValidator.
 */
package com.v3d.equalcore.internal.provider.impl.sim.provider;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.indicator.IndicatorExtractor2;
import com.v3d.equalcore.internal.indicator.IndicatorValidator2;
import com.v3d.equalcore.internal.provider.impl.sim.info.SimTelephony;
import com.v3d.equalcore.internal.provider.impl.sim.info.source.FilteredSimSource;

import java.util.List;

public class CellInfoProvider extends FilteredSimSource<SimTelephony, Integer, Integer> {

    /**
     * Two-argument base constructor: values are not converted and no anonymity filter applies.
     */
    public CellInfoProvider(@NonNull List<? extends IndicatorExtractor2<SimTelephony, Integer>> operationList, @NonNull IndicatorValidator2<SimTelephony, Integer> validator) {
        super(operationList, validator);
    }
}
