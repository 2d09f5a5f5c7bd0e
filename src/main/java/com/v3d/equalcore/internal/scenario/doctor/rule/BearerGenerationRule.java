/*
 * Accepts a step only when the current bearer generation equals the generation of at least one
 * configured filter. An empty filter list places no restriction.
 */
package com.v3d.equalcore.internal.scenario.doctor.rule;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.configuration.model.scenario.StepFilterConfig;
import com.v3d.equalcore.internal.scenario.doctor.DeviceState;
import com.v3d.equalcore.internal.scenario.doctor.RejectedReason;
import com.v3d.equalcore.internal.scenario.doctor.RuleResult;

import java.util.List;

public class BearerGenerationRule implements Rule2 {

    @NonNull
    private final List<StepFilterConfig> filters;

    public BearerGenerationRule(@NonNull List<StepFilterConfig> filters) {
        this.filters = filters;
    }

    @NonNull
    @Override
    public RuleResult evaluate(@NonNull DeviceState deviceState) {
        if (filters.isEmpty())
            return RuleResult.success();

        // The generation comes from the technology part's bearer, not from the radio part that
        // TechnologyGenerationRule uses.
        EQNetworkGeneration currentGeneration = deviceState.getTechnology().getTechnologyBearer().getGeneration();

        // One matching filter is enough. Example: with filters for two generations, a device on
        // either one is accepted, and any other generation is rejected with
        // FILTERS_CONDITIONS_NOT_MET.
        for (StepFilterConfig filter : filters) {
            if (filter.getNetworkGeneration().equals(currentGeneration)) {
                return RuleResult.success();
            }
        }

        return RuleResult.rejected(RejectedReason.FILTERS_CONDITIONS_NOT_MET);
    }
}
