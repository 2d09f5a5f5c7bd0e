/*
 * Turns a server configuration into an ordered map of scenario configurations keyed by consecutive
 * integer ids starting at 0. Chained-test scenarios are added first, then field-test scenarios.
 * The steps of each scenario come from the inherited buildStepConfigs. A chained scenario may also
 * get a spooler step and a survey cell snapshot taken from the event-map criterion. Nothing is
 * built unless a configuration is present and the provider filter reports debug mode.
 */
package com.v3d.equalcore.internal.configuration.merger.full;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.configuration.model.scenario.RandomTimerConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.ScenarioConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.ScenarioConfig2;
import com.v3d.equalcore.internal.configuration.model.scenario.StepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.StepFilterConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.StepTriggerConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.PauseStepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.SpoolerStepConfig;
import com.v3d.equalcore.internal.configuration.server.model.OcmChainedtestScenario;
import com.v3d.equalcore.internal.configuration.server.model.OcmFieldtestScenario;
import com.v3d.equalcore.internal.configuration.server.model.ServerConfiguration;
import com.v3d.equalcore.internal.configuration.server.model.Steps;
import com.v3d.equalcore.internal.o.h.filter.ProviderFilter;
import com.v3d.equalcore.internal.kpi.cell.CellSnapshot;
import com.v3d.equalcore.internal.scenario.criteria.EventMapCriterion;
import com.v3d.equalcore.internal.config.settings.ConfigSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

class ScenarioConfigMerger extends StepConfigMerger {

    ScenarioConfigMerger(@Nullable ServerConfiguration serverConfiguration, @NonNull ConfigSettings networkState) {
        super(serverConfiguration, networkState);
    }

    /**
     * Ids grow only when a scenario is actually built, so skipped scenarios leave no gaps; e.g.
     * chained tests [no steps, valid] plus one field test give keys 0 and 1. LinkedHashMap keeps
     * that insertion order for callers.
     */
    @SuppressLint("UseSparseArrays")
    @NonNull
    LinkedHashMap<Integer, ScenarioConfig2> buildScenarios(@Nullable ServerConfiguration serverConfiguration, @NonNull ConfigSettings networkState, @NonNull ProviderFilter providerFilter, @NonNull EventMapCriterion eventMapCriterion) {

        // Process only if a configuration is present and we are in debug mode
        if (serverConfiguration == null || !providerFilter.isDebugMode()) {
            return new LinkedHashMap<>();
        }

        LinkedHashMap<Integer, ScenarioConfig2> results = new LinkedHashMap<>();
        int currentSid = 0;

        // Iterating on chained scenarios
        if (serverConfiguration.getConfiguration().getChainedTests() != null) {
            // Assumes getOcm() is non-null whenever the chained-tests section exists.
            for (OcmChainedtestScenario currentChainedTestScenario : serverConfiguration.getConfiguration().getChainedTests().getOcm().getOcmChainedtestScenario()) {
                ScenarioConfig2 scenarioConfig = buildChainedScenario(serverConfiguration, networkState, currentChainedTestScenario, eventMapCriterion);
                if (scenarioConfig != null) {
                    results.put(currentSid, scenarioConfig);
                    ++currentSid;
                }
            }
        }

        // Iterating on FieldTest scenarios
        if (serverConfiguration.getConfiguration().getFieldTests() != null) {
            // Field scenarios continue numbering from where the chained scenarios stopped.
            for (OcmFieldtestScenario currentFieldTestScenario : serverConfiguration.getConfiguration().getFieldTests().getOcm().getOcmFieldtestScenario()) {
                ScenarioConfig2 fieldScenarioConfig = buildFieldScenario(serverConfiguration, networkState, currentFieldTestScenario);
                if (fieldScenarioConfig != null) {
                    results.put(currentSid, fieldScenarioConfig);
                    ++currentSid;
                }
            }
        }

        return results;
    }

    /**
     * Returns null when the scenario has no steps section, which makes buildScenarios skip it
     * without consuming an id.
     */
    @Nullable
    private ScenarioConfig2 buildChainedScenario(@NonNull ServerConfiguration serverConfiguration, @NonNull ConfigSettings networkState, @NonNull OcmChainedtestScenario scenario, EventMapCriterion eventMapCriterion) {

        // If no step defined, we don't create any script
        Steps steps = scenario.getSteps();
        if (steps == null) {
            return null;
        }

        // Get the cells snapshot from criterion if needed
        CellSnapshot surveySnapshot = null;
        // The snapshot is looked up only when both a criterion and a survey test exist; otherwise
        // the scenario gets a null snapshot.
        if (eventMapCriterion != null && scenario.getSurveyTest() != null) {
            surveySnapshot = eventMapCriterion.getEntry(scenario.getSurveyTest().getId());
        }

        // Build the sequences
        ArrayList<StepConfig> stepConfigs = buildStepConfigs(serverConfiguration, networkState, scenario.getGps(), scenario.getSteps().getSteps(), new ArrayList<StepTriggerConfig>(), new ArrayList<StepFilterConfig>(), true);

        // If needed add a spooler
        if (stepConfigs.size() > 0 && scenario.getSpoolmode() == 1) {
            StepConfig lastStep = stepConfigs.get(stepConfigs.size() - 1);
            RoamingMode roamingMode = serverConfiguration.getConfiguration().getDataCollect().getRoamingMode();
            if (lastStep instanceof PauseStepConfig) {
                // If last step is a Pause, add the spooler before the pause step
                stepConfigs.add((stepConfigs.size() - 1), new SpoolerStepConfig(roamingMode));
            } else {
                // If last step is not a pause, add the spooler at the end
                stepConfigs.add(new SpoolerStepConfig(roamingMode));
            }
        }

        // removeSpoolers drops the spooler again when tests synchronization is enabled, so a
        // chained scenario keeps its spooler only while synchronization is off. The same flag is
        // also passed as the sixth constructor argument. The snapshot is a copy whose sequence is
        // the survey mode.
        return new ScenarioConfig2(-1, true, scenario.getIteration(), true, scenario.getDuration(), networkState.isTestsSynchronizationEnabled(), (surveySnapshot != null ? withSequence(surveySnapshot, scenario.getSurveymode()) : null), removeSpoolers(stepConfigs, networkState.isTestsSynchronizationEnabled()), new ScenarioConfig(), new RandomTimerConfig(), new ArrayList<>(), scenario.getLabel(), 0);
    }

    /**
     * Works on a copy, so the caller's list is never modified; with isEnabled false the copy
     * matches the input.
     */
    private ArrayList<StepConfig> removeSpoolers(ArrayList<StepConfig> steps, boolean isEnabled) {
        ArrayList<StepConfig> results = new ArrayList<>(steps);

        Iterator<StepConfig> it = results.iterator();
        while (it.hasNext()) {
            StepConfig stepConfig = it.next();
            if (isEnabled && stepConfig instanceof SpoolerStepConfig) {
                it.remove();
            }
        }

        return results;
    }

    /**
     * Unlike chained scenarios, this gets no survey snapshot and no spooler, passes -1 as duration
     * and false for synchronization, and ends with 1 instead of 0.
     */
    @Nullable
    private ScenarioConfig2 buildFieldScenario(@NonNull ServerConfiguration serverConfiguration, @NonNull ConfigSettings networkState, OcmFieldtestScenario scenario) {
        // If no step defined, we don't create any script
        if (scenario.getSteps() == null) {
            return null;
        }
        return new ScenarioConfig2(-1, true, scenario.getIteration(), true, -1, false, null, buildStepConfigs(serverConfiguration, networkState, scenario.getGps(), scenario.getSteps().getSteps(), new ArrayList<StepTriggerConfig>(), new ArrayList<StepFilterConfig>(), true), new ScenarioConfig(), new RandomTimerConfig(), new ArrayList<>(), scenario.getLabel(), 1);
    }
}
