/*
 * Chooses which rules guard a run. createForService builds a chain from the service mode, the step
 * configuration and the requested resources. createForStep builds one from the step executor's
 * type and the step's filters and triggers. Position in the list decides which reason comes back
 * when several rules would reject.
 */
package com.v3d.equalcore.internal.scenario.doctor;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.configuration.model.scenario.StepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.StepFilterConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.StepTriggerConfig;
import com.v3d.equalcore.internal.resource.Resource;
import com.v3d.equalcore.internal.scenario.EQBaseStepExecutor;
import com.v3d.equalcore.internal.scenario.doctor.rule.BearerGenerationRule;
import com.v3d.equalcore.internal.scenario.doctor.rule.DataRule;
import com.v3d.equalcore.internal.scenario.doctor.rule.NetworkCoverageRule;
import com.v3d.equalcore.internal.scenario.doctor.rule.RoamingRule;
import com.v3d.equalcore.internal.scenario.doctor.rule.Rule2;
import com.v3d.equalcore.internal.scenario.doctor.rule.ScreenEventRule;
import com.v3d.equalcore.internal.scenario.doctor.rule.ScreenOnRule;
import com.v3d.equalcore.internal.scenario.doctor.rule.TechnologyGenerationRule;
import com.v3d.equalcore.internal.scenario.doctor.rule.WifiModeRule;
import com.v3d.equalcore.internal.scenario.probe.coverage.CoverageStepExecutor;

import java.util.ArrayList;
import java.util.List;

public final class RuleChainFactory {

    /**
     * Rules are added in a fixed order: roaming, Wi-Fi mode and screen (SSM only), then coverage,
     * then data. Example: SSM, roaming mode not ON, Wi-Fi mode enabled, user activity not bypassed
     * and DATA requested gives Roaming, WifiMode, ScreenOn, NetworkCoverage(true), Data. Outside
     * SSM with neither RADIO nor DATA requested, the chain is empty and returns success.
     */
    public RuleChain createForService(@NonNull ArrayList<Resource> requestedResource, @NonNull EQServiceMode mode, @NonNull StepConfig stepConfig) {
        ArrayList<Rule2> rules = new ArrayList<>();

        if (mode == EQServiceMode.SSM) {
            // Roaming is checked unless roaming mode is ON. The flag is true only when DATA is
            // requested, and only then can a connected Wi-Fi satisfy the rule.
            if (stepConfig.getRoamingMode() != RoamingMode.ON)
                rules.add(new RoamingRule(requestedResource.contains(Resource.DATA)));
            if (stepConfig.isWiFiModeEnabled())
                rules.add(new WifiModeRule(requestedResource.contains(Resource.DATA)));
            if (!stepConfig.isMustByPassUserActivity())
                rules.add(new ScreenOnRule());
        }

        // Coverage is checked when RADIO or DATA is requested. With DATA, a connected Wi-Fi skips
        // the SIM and network checks.
        if (requestedResource.contains(Resource.RADIO) || requestedResource.contains(Resource.DATA))
            rules.add(new NetworkCoverageRule(requestedResource.contains(Resource.DATA)));

        if (requestedResource.contains(Resource.DATA)) {
            rules.add(new DataRule());
        }

        return new RuleChain(rules);
    }

    /**
     * Coverage executors are filtered on the radio technology generation and every other executor
     * on the bearer generation. The screen trigger rule is always added after that.
     */
    public RuleChain createForStep(@NonNull EQBaseStepExecutor stepExecutor, @NonNull List<StepFilterConfig> filters, @NonNull List<StepTriggerConfig> triggers) {
        ArrayList<Rule2> rules = new ArrayList<>();

        if (stepExecutor instanceof CoverageStepExecutor) {
            rules.add(new TechnologyGenerationRule(filters));
        } else {
            rules.add(new BearerGenerationRule(filters));
        }
        rules.add(new ScreenEventRule(triggers));

        return new RuleChain(rules);
    }
}
