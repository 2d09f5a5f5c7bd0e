/*
 * Accepts a step only when the radio technology generation equals the generation of at least one
 * configured filter. An empty filter list accepts everything.
 */
package com.v3d.equalcore.internal.scenario.doctor.rule;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.configuration.model.scenario.StepFilterConfig;
import com.v3d.equalcore.internal.scenario.doctor.DeviceState;
import com.v3d.equalcore.internal.scenario.doctor.RejectedReason;
import com.v3d.equalcore.internal.scenario.doctor.RuleResult;

import java.util.List;

public class TechnologyGenerationRule implements Rule2 {

    @NonNull
    private final List<StepFilterConfig> filters;

    public TechnologyGenerationRule(@NonNull List<StepFilterConfig> filters) {
        this.filters = filters;
    }

    @NonNull
    @Override
    public RuleResult evaluate(@NonNull DeviceState deviceState) {
        if (filters.isEmpty())
            return RuleResult.success();

        // Reads the generation from the radio part stored by withRadio, unlike
        // BearerGenerationRule, which uses the technology part's bearer.
        EQNetworkGeneration currentGeneration = deviceState.getRadio().getTechnology().getGeneration();

        // The first matching filter accepts; if none match, the result is
        // FILTERS_CONDITIONS_NOT_MET.
        for (StepFilterConfig filter : filters) {
            if (filter.getNetworkGeneration().equals(currentGeneration)) {
                return RuleResult.success();
            }
        }

        return RuleResult.rejected(RejectedReason.FILTERS_CONDITIONS_NOT_MET);
    }
}
