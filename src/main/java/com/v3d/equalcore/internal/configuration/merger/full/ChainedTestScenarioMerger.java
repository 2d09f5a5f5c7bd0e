/*
 * Turns the chained-test part of the server configuration into scenario settings, keyed by each
 * scenario's position in the server list. buildScenarios checks the global conditions, then calls
 * buildScenario once per server scenario. buildScenario assembles a ScenarioConfig2 from the
 * inherited buildStepConfigs, the converted triggers and filters, the two timer settings and the
 * scheduling periods. A scenario that fails to build, or builds with no steps, is left out, but it
 * still uses up its index.
 */
package com.v3d.equalcore.internal.configuration.merger.full;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

class ChainedTestScenarioMerger extends StepConfigMerger {
    ChainedTestScenarioMerger(@NonNull DefaultConfig defaultConfig,
                              @Nullable ServerConfiguration serverConfiguration,
                              @NonNull ConfigSettings networkState,
                              @NonNull ProviderFilter providerFilter) {
        super(serverConfiguration, networkState);
    }

    /**
     * Trigger order is kept, and each server id becomes a KPI event through EQKpiEvents.fromInt
     * and then the inherited mapKpiEvent. Ids with no matching event are skipped without logging,
     * so an empty or all-unknown input gives an empty list.
     */
    @NonNull
    private List<StepTriggerConfig> convertTriggers(@NonNull List<TestTrigger> triggers) {
        List<StepTriggerConfig> list = new ArrayList<>();
        for (TestTrigger trigger : triggers) {
            EQKpiEvents event = EQKpiEvents.fromInt(trigger.getId());
            if(event != null) {
                list.add(new StepTriggerConfig(mapKpiEvent(event)));
            }
        }
        return list;
    }

    /**
     * Returns an empty map unless a server configuration exists, it has chained tests, the
     * provider filter allows everything and data reporting is enabled. getConfiguration() is used
     * without a null check, so it must be non-null whenever a server configuration is given. The
     * LinkedHashMap keeps the server's scenario order.
     */
    @SuppressLint("UseSparseArrays")
    @NonNull
    LinkedHashMap<Integer, ScenarioConfig2> buildScenarios(@Nullable ServerConfiguration serverConfiguration,
                                                           @NonNull ConfigSettings networkState,
                                                           @NonNull ProviderFilter providerFilter) {

        if (serverConfiguration != null && serverConfiguration.getConfiguration().getChainedTests() != null && providerFilter.isAllAllowed() && networkState.isReportDataEnabled()) {

            LinkedHashMap<Integer, ScenarioConfig2> scenarios = new LinkedHashMap<>();
            int scenarioIndex = 0;

            if (serverConfiguration.getConfiguration().getChainedTests() != null) {
                for (SsmChainedtestScenario serverScenario : serverConfiguration.getConfiguration().getChainedTests().getSsm().getSsmChainedtestScenarios()) {
                    ScenarioConfig2 scenario = buildScenario(scenarioIndex, serverConfiguration, networkState, serverScenario);
                    // A null scenario means missing steps, reporting turned off or scheduling that
                    // failed to parse, and a scenario built with zero steps is dropped as well.
                    if (scenario != null && scenario.getSteps().size() > 0) {
                        scenarios.put(scenarioIndex, scenario);
                    }
                    // The index advances even for dropped scenarios, so keys can have gaps: if the
                    // second of three scenarios has no steps, the keys are 0 and 2.
                    scenarioIndex++;
                }
            }

            return scenarios;

        } else {
            return new LinkedHashMap<>();
        }
    }

    /**
     * The built scenario is always enabled, has timeout -1, does not bypass user activity and has
     * no questionnaire. Its steps use the scenario's own GPS settings along with its converted
     * triggers and filters. The method returns null when the scenario or its steps are missing,
     * when reporting is off, or when buildPeriods throws.
     */
    @Nullable
    private ScenarioConfig2 buildScenario(int index, @NonNull ServerConfiguration serverConfiguration,
                                          @NonNull ConfigSettings networkState,
                                          @Nullable SsmChainedtestScenario serverScenario) {

        if (serverScenario != null && serverScenario.getSteps() != null && networkState.isReportDataEnabled()) {
            try {
                return new ScenarioConfig2(index,
                        true, serverScenario.getIteration(), serverScenario.getIgnoreCancelMode(), -1,
                        false, null,
                        buildStepConfigs(serverConfiguration, networkState, serverScenario.getGps(), serverScenario.getSteps().getSteps(), convertTriggers(serverScenario.getTriggers()),
                                convertFilters(serverScenario.getFilters()), false),
                        buildAdaptiveTimerConfig(serverScenario.getAdaptiveTimer()),
                        buildRandomTimerConfig(serverScenario.getRandomTimer()),
                        buildPeriods(serverScenario.getScheduling()), serverScenario.getLabel(), serverScenario.getMode());
            } catch (ParseException e) {
                // One unparsable period throws ParseException out of buildPeriods, so the whole
                // scenario is discarded, not just that period.
                EQLog.e("V3D-EQ-CONFIG", "Failed to parse scheduling. " + e.getLocalizedMessage());
                return null;
            }
        }
        return null;
    }

    /**
     * With no adaptive timer the no-argument ScenarioConfig is used. Otherwise the result is built
     * with true as its first argument, followed by min, max, distance, max iteration and default
     * from the server.
     */
    @NonNull
    private ScenarioConfig buildAdaptiveTimerConfig(@Nullable AdaptiveTimer adaptiveTimer) {
        if (adaptiveTimer == null) {
            return new ScenarioConfig();
        }
        return new ScenarioConfig(true, adaptiveTimer.getMin(),
                adaptiveTimer.getMax(), adaptiveTimer.getDistance(), adaptiveTimer.getMaxiteration(), adaptiveTimer.getDefault());
    }

    /**
     * With no random timer the result is disabled with zero tests per week. Otherwise it is
     * enabled with the server's weekly test count.
     */
    @NonNull
    private RandomTimerConfig buildRandomTimerConfig(@Nullable RandomTimer timer) {
        if (timer == null) {
            return new RandomTimerConfig();
        }
        return new RandomTimerConfig(true, timer.getTestsPerWeek());
    }

    /**
     * Each period's start and end must parse as "HH:mm" in the default locale; if the start of
     * either string cannot be parsed, ParseException propagates to the caller. The ActivePeriod
     * keeps the weekday and the original strings, not the parsed dates. For example, start "08:30"
     * and end "18:00" give a period with those two strings.
     */
    @NonNull
    private List<ActivePeriod> buildPeriods(@NonNull Scheduling scheduling) throws ParseException {

        List<ActivePeriod> periods = new ArrayList<>();

        for (Period period : scheduling.getPeriod()) {

            String startTime = period.getStart();
            String endTime = period.getEnd();

            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());

            //noinspection ConstantConditions
            if (format.parse(startTime) != null && format.parse(endTime) != null) {
                periods.add(new ActivePeriod(period.getWeekday(), period.getStart(), period.getEnd()));
            }
        }

        return periods;
    }

    /**
     * Each filter id is mapped to a network generation code through EnumConverter. Ids that
     * resolve to UNKNOWN are dropped, so the result can be shorter than the input.
     */
    @NonNull
    private List<StepFilterConfig> convertFilters(@NonNull List<TestFilter> filters) {
        List<StepFilterConfig> list = new ArrayList<>();
        for (TestFilter filter : filters) {
            EQNetworkGeneration generation = EnumConverter.NetworkGenerationConverter.generationFromCode(filter.getId());
            if (generation != EQNetworkGeneration.UNKNOWN) {
                list.add(new StepFilterConfig(generation));
            }
        }
        return list;
    }
}
