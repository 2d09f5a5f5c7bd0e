/*
 * Builds the ordered scenario map from the chained-test section of the server configuration.
 * buildScenarios walks each scenario and delegates to buildScenario. That method converts trigger
 * ids to events and filter codes to network generations, builds the steps, and derives the
 * adaptive timer, random timer and weekly schedule. Scenarios with no steps, or that fail to
 * build, are left out, but keep their position number as key.
 */
package com.v3d.equalcore.internal.scenario.mapper;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.configuration.model.scenario.RandomTimerConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.ScenarioConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.ScenarioConfig2;
import com.v3d.equalcore.internal.configuration.model.scenario.StepFilterConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.StepTriggerConfig;
import com.v3d.equalcore.internal.configuration.server.model.AdaptiveTimer;
import com.v3d.equalcore.internal.configuration.server.model.Period;
import com.v3d.equalcore.internal.configuration.server.model.RandomTimer;
import com.v3d.equalcore.internal.configuration.server.model.Scheduling;
import com.v3d.equalcore.internal.configuration.server.model.ServerConfiguration;
import com.v3d.equalcore.internal.configuration.server.model.SsmChainedtestScenario;
import com.v3d.equalcore.internal.configuration.server.model.steps.TestFilter;
import com.v3d.equalcore.internal.configuration.server.model.steps.TestTrigger;
import com.v3d.equalcore.internal.o.h.filter.ProviderFilter;
import com.v3d.equalcore.internal.manager.guard.settings.model.ActivePeriod;
import com.v3d.equalcore.internal.config.settings.ConfigSettings;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.utils.EnumConverter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Build scenarios config list
 *
 */
public class ScenarioConfigMapper extends StepConfigBuilder {

    /**
     * Main constructor
     * @param configuration server configuration to extract data from
     * @param configSettings config settings to check if everything is enabled
     */
    public ScenarioConfigMapper(@Nullable ServerConfiguration configuration, @NonNull ConfigSettings configSettings) {
        // Both arguments are handed to the parent builder, which keeps them for the step and GPS
        // building used below.
        super(configuration, configSettings);
    }


    @NonNull
    private List<StepTriggerConfig> convertTriggers(@NonNull List<TestTrigger> triggers) {

        // Convert the list and ignore the null one
        List<StepTriggerConfig> results = new ArrayList<>();
        // Ids that EQKpiEvents.fromInt cannot map return null and are skipped, so unknown triggers
        // vanish instead of failing the scenario.
        for (TestTrigger trigger : triggers) {
            EQKpiEvents event = EQKpiEvents.fromInt(trigger.getId());
            if (event != null) {
                // Known events go through normalizeEvent before being wrapped.
                results.add(new StepTriggerConfig(normalizeEvent(event)));
            }
        }
        return results;
    }


    /**
     * Build all scenarios. Use LinkedHashMap to keep order of scenarios
     * @param serverConfiguration server configuration
     * @param configSettings config settings
     * @param providerFilter filter for deal provider
     * @param activeStepsAvailable true is active steps can be imported, false otherwise
     * @return map of all scenarios having at least one step, by scenario index
     */
    @SuppressLint("UseSparseArrays")
    @NonNull
    public LinkedHashMap<Integer, ScenarioConfig2> buildScenarios(@Nullable ServerConfiguration serverConfiguration, @NonNull ConfigSettings configSettings, @Nullable ProviderFilter providerFilter, boolean activeStepsAvailable) {

        // Advanced for every scenario in the source list, whether or not it is kept, so map keys
        // match the scenario's position in the configuration.
        int counterScenario = 0;
        LinkedHashMap<Integer, ScenarioConfig2> scenarios = new LinkedHashMap<>();
        // Any one of these conditions yields an empty map: no configuration, no chained tests, a
        // provider filter that does not allow everything, or data reporting disabled.
        if (serverConfiguration == null || serverConfiguration.getConfiguration().getChainedTests() == null || (providerFilter != null && !providerFilter.isAllAllowed()) || !configSettings.isReportDataEnabled()) {
            return scenarios;
        }

        if (serverConfiguration.getConfiguration().getChainedTests() != null) {

            for (SsmChainedtestScenario chainedTestScenario : serverConfiguration.getConfiguration().getChainedTests().getSsm().getSsmChainedtestScenarios()) {

                // The scenario's position counter is passed in as its index.
                ScenarioConfig2 scenarioConfig = buildScenario(counterScenario, serverConfiguration, configSettings, chainedTestScenario, activeStepsAvailable);
                // A null or step-less scenario is skipped; for example, if scenario 0 has no
                // buildable steps and scenario 1 does, the map holds only key 1.
                if (scenarioConfig != null && scenarioConfig.getSteps().size() > 0) {
                    scenarios.put(counterScenario, scenarioConfig);
                }
                counterScenario++;
            }
        }

        return scenarios;
    }


    @Nullable
    private ScenarioConfig2 buildScenario(int index, @NonNull ServerConfiguration serverConfiguration, @NonNull ConfigSettings configSettings, @Nullable SsmChainedtestScenario chainedTestScenario, boolean activeStepsAvailable) {
        // Returns null for a missing scenario, a missing step list, or disabled reporting;
        // buildScenarios then skips it.
        if (chainedTestScenario == null || chainedTestScenario.getSteps() == null || !configSettings.isReportDataEnabled()) {
            return null;
        }

        try {
            // The scenario's own triggers and filters are converted once and shared by all of its
            // steps.
            return new ScenarioConfig2(index,
                    true,
                    chainedTestScenario.getIteration(),
                    chainedTestScenario.getIgnoreCancelMode(),
                    -1,
                    false,
                    null,
                    buildSteps(serverConfiguration, configSettings, chainedTestScenario.getGps(), chainedTestScenario.getSteps().getSteps(), convertTriggers(chainedTestScenario.getTriggers()), convertFilters(chainedTestScenario.getFilters()), false, activeStepsAvailable),
                    buildAdaptiveTimer(chainedTestScenario.getAdaptiveTimer()),
                    buildRandomTimer(chainedTestScenario.getRandomTimer()),
                    buildSchedule(chainedTestScenario.getScheduling()),
                    chainedTestScenario.getLabel(),
                    chainedTestScenario.getMode());
        } catch (ParseException e) {
            // Only a scheduling parse failure is caught here; it discards the entire scenario, not
            // just the bad period.
            EQLog.e("V3D-EQ-CONFIG", "Failed to parse scheduling. " + e.getLocalizedMessage());
            return null;
        }
    }

    @NonNull
    private ScenarioConfig buildAdaptiveTimer(@Nullable AdaptiveTimer adaptiveTimer) {
        // No adaptive timer gives a default ScenarioConfig; otherwise it is built as enabled with
        // the server's min, max, distance, iteration cap and default values.
        if (adaptiveTimer == null) {
            return new ScenarioConfig();
        }
        return new ScenarioConfig(true,
                adaptiveTimer.getMin(),
                adaptiveTimer.getMax(),
                adaptiveTimer.getDistance(),
                adaptiveTimer.getMaxiteration(),
                adaptiveTimer.getDefault());
    }

    @NonNull
    private RandomTimerConfig buildRandomTimer(@Nullable RandomTimer randomTimer) {
        // No random timer gives a default config; otherwise it is enabled with the server's
        // tests-per-week count.
        if (randomTimer == null) {
            return new RandomTimerConfig();
        }
        return new RandomTimerConfig(true, randomTimer.getTestsPerWeek());
    }

    @NonNull
    private List<ActivePeriod> buildSchedule(@NonNull Scheduling scheduling) throws ParseException {
        List<ActivePeriod> activePeriods = new ArrayList<>();
        for (Period period : scheduling.getPeriod()) {
            // Check period's parsing
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            Date dateStart = sdf.parse(period.getStart());
            Date dateEnd = sdf.parse(period.getEnd());

            // Correct period
            if (dateStart != null && dateEnd != null) {
                // Stores the original start and end strings and weekday, not the parsed dates.
                activePeriods.add(new ActivePeriod(period.getWeekday(), period.getStart(), period.getEnd()));
            }
        }
        return activePeriods;
    }

    @NonNull
    private List<StepFilterConfig> convertFilters(@NonNull List<TestFilter> filters) {
        // Convert the list and ignore unknown network
        List<StepFilterConfig> results = new ArrayList<>();
        for (TestFilter filter : filters) {
            // Codes that convert to UNKNOWN are dropped; repeated codes each add their own filter.
            EQNetworkGeneration generation = EnumConverter.NetworkGenerationConverter.generationFromCode(filter.getId());
            if (generation != EQNetworkGeneration.UNKNOWN) {
                results.add(new StepFilterConfig(generation));
            }
        }
        return results;
    }
}
