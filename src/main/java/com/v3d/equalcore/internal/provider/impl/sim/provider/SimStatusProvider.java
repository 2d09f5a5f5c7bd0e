/*
 * A FilteredSimSource that turns an Integer read from the SIM into an EQSimStatus;
 * SimProviderFactory passes the SIM-state extractors, an equally sized SimStatusMapper list and a
 * NoOpSimStatusValidator.
 */
package com.v3d.equalcore.internal.provider.impl.sim.provider;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.result.enums.EQSimStatus;
import com.v3d.equalcore.internal.indicator.IndicatorConverter2;
import com.v3d.equalcore.internal.indicator.IndicatorExtractor2;
import com.v3d.equalcore.internal.indicator.IndicatorValidator2;
import com.v3d.equalcore.internal.provider.impl.sim.info.SimTelephony;
import com.v3d.equalcore.internal.provider.impl.sim.info.source.FilteredSimSource;

import java.util.List;

/**
 * SimStatus provider.
 */
public class SimStatusProvider extends FilteredSimSource<SimTelephony, Integer, EQSimStatus> {

    /**
     * The converters' output type, EQSimStatus, is the type the validator checks, while extractors
     * yield Integer.
     */
    public SimStatusProvider(@NonNull List<? extends IndicatorExtractor2<SimTelephony, Integer>> operationList, @Nullable List<? extends IndicatorConverter2<SimTelephony, Integer, EQSimStatus>> converters, @NonNull IndicatorValidator2<SimTelephony, EQSimStatus> validator) {
        super(operationList, converters, validator);
    }
}
