/*
 * Converts the chained-test and field-test scenarios of a server configuration into
 * ScenarioConfig2 objects keyed by consecutive indices. buildScenarios walks the chained tests
 * first and then the field tests, and the inherited buildSteps converts each step list. A chained
 * scenario may be skipped. It may also gain a spooler step and a survey snapshot, and its spooler
 * steps may then be removed when test synchronization is on.
 */
package com.v3d.equalcore.internal.factory;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.configuration.model.scenario.RandomTimerConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.ScenarioConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.ScenarioConfig2;
import com.v3d.equalcore.internal.configuration.model.scenario.StepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.PauseStepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.SpoolerStepConfig;
import com.v3d.equalcore.internal.configuration.server.model.OcmChainedtestScenario;
import com.v3d.equalcore.internal.configuration.server.model.OcmFieldtestScenario;
import com.v3d.equalcore.internal.configuration.server.model.ServerConfiguration;
import com.v3d.equalcore.internal.configuration.server.model.Steps;
import com.v3d.equalcore.internal.config.settings.ConfigSettings;
import com.v3d.equalcore.internal.scenario.criteria.EventMapCriterion;
import com.v3d.equalcore.internal.kpi.cell.CellSnapshot;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Builds scenario configurations from the server configuration
 */
class ScenarioFactory extends BaseStepMapper {

  /**
   * C'tor
   */
  ScenarioFactory(
      @Nullable ServerConfiguration serverConfiguration,
      @NonNull ConfigSettings userSettings) {
    super(serverConfiguration, userSettings);
  }

  /**
   * Build scenarios
   *
   * @param serverConfiguration Server configuration
   * @param userSettings Settings
   * @return scenarios by index
   */
  @SuppressLint("UseSparseArrays")
  @NonNull
  LinkedHashMap<Integer, ScenarioConfig2> buildScenarios(
      @Nullable ServerConfiguration serverConfiguration,
      @NonNull ConfigSettings userSettings, EventMapCriterion surveyMapConfig) {

    // A null server configuration gives an empty map rather than null.
    if (serverConfiguration == null)
      return new LinkedHashMap<>();

    LinkedHashMap<Integer, ScenarioConfig2> result = new LinkedHashMap<>();

    // The index counts only scenarios actually added, so keys stay 0..n-1 even when a chained
    // scenario is skipped, and field tests continue after the chained ones. For example, chained
    // [ok, skipped, ok] plus one field test gives keys 0, 1, 2.
    int index = 0;

    if (serverConfiguration.getConfiguration().getChainedTests() != null) {
      for (OcmChainedtestScenario candidate : serverConfiguration.getConfiguration().getChainedTests().getOcm().getOcmChainedtestScenario()) {
        ScenarioConfig2 config = buildChainedScenario(serverConfiguration, userSettings, candidate, surveyMapConfig);
        if (config != null) {
          result.put(index, config);
          index++;
        }
      }
    }

    if (serverConfiguration.getConfiguration().getFieldTests() != null) {
      for (OcmFieldtestScenario candidate : serverConfiguration.getConfiguration().getFieldTests().getOcm().getOcmFieldtestScenario()) {
        result.put(index, buildFieldScenario(serverConfiguration, userSettings, candidate));
        index++;
      }
    }

    return result;
  }

  /**
   * Build Chained Scenario
   *
   * @param serverConfiguration Server configuration
   * @param userSettings Settings
   * @param source Scenario source
   * @return ScenarioConfig2 instance, null without steps
   */
  @Nullable
  private ScenarioConfig2 buildChainedScenario(
      @NonNull ServerConfiguration serverConfiguration,
      @NonNull ConfigSettings userSettings, @NonNull OcmChainedtestScenario source, EventMapCriterion surveyMapConfig){



    // A chained scenario without a steps section returns null, and buildScenarios leaves it out of
    // the map.
    Steps sourceSteps = source.getSteps();
    if (sourceSteps == null)return null;

    String sourceLabel = source.getLabel();

    CellSnapshot snapshot;
    // The snapshot is looked up in the survey criterion by the survey test id. If either the
    // criterion or the survey test is absent, the snapshot stays null and no survey entry is
    // passed on.
    if (surveyMapConfig != null && source.getSurveyTest() != null) {
      snapshot = surveyMapConfig.getEntry(source.getSurveyTest().getId());
    } else {
      snapshot = null;
    }

    // Build the steps
    ArrayList<StepConfig> stepConfigs = buildSteps(serverConfiguration, userSettings, source.getGps(), source.getSteps()
        .getSteps(), new ArrayList<>(), new ArrayList<>(), true);

    // If spooler mode=1 need to add spooler to the end
    if(stepConfigs.size() > 0 && source.getSpoolmode() == 1){
      // With spool mode 1, a spooler step is inserted before the last step when that step is a
      // pause, so the pause stays last; otherwise the spooler step is appended. For example,
      // [test, pause] becomes [test, spooler, pause].
      StepConfig conf = stepConfigs.get(stepConfigs.size() -1);
      RoamingMode mode = serverConfiguration.getConfiguration().getDataCollect().getRoamingMode();

      if(conf instanceof PauseStepConfig){
        stepConfigs.add(stepConfigs.size()-1,new SpoolerStepConfig(mode));
      } else {
        stepConfigs.add(new SpoolerStepConfig(mode));
      }

    }

    // When test synchronization is on, filterSpoolerSteps drops every spooler step, including one
    // just inserted. The last argument is 0 here and 1 in buildFieldScenario.
    return new ScenarioConfig2(
        -1,
        true,
        source.getIteration(),
        true,
        source.getDuration(),
        userSettings.isTestsSynchronizationEnabled(),
        snapshot != null ? copyWithIndex(snapshot,source.getSurveymode()) : null,
        filterSpoolerSteps(stepConfigs,userSettings.isTestsSynchronizationEnabled()),
        new ScenarioConfig(),
        new RandomTimerConfig(),new ArrayList<>(),
        sourceLabel,0);
  }

  /**
   * Works on a copy, so the caller's list is not modified; with synchronization off it returns an
   * unchanged copy.
   */
  private ArrayList<StepConfig> filterSpoolerSteps(ArrayList<StepConfig> stepConfigs, boolean testsSynchronizationEnabled) {

    ArrayList<StepConfig> stepsCopy = new ArrayList<>(stepConfigs);
    Iterator<StepConfig> iterator = stepsCopy.iterator();
    while (iterator.hasNext()) {
      StepConfig stepConfig = iterator.next();
      if (testsSynchronizationEnabled && stepConfig instanceof SpoolerStepConfig) {
        iterator.remove();
      }
    }
    return stepsCopy;
  }

  /**
   * Build Field Scenario
   *
   * @param serverConfiguration Server configuration
   * @param userSettings Settings
   * @param source Scenario source
   * @return ScenarioConfig2 instance
   */
  @NonNull
  private ScenarioConfig2 buildFieldScenario(
      @NonNull ServerConfiguration serverConfiguration,
      @NonNull ConfigSettings userSettings, OcmFieldtestScenario source) {

    // Field scenarios use duration -1, synchronization false and no survey snapshot. They get no
    // spooler insertion or filtering, and their steps come straight from buildSteps.
    return new ScenarioConfig2(
        -1,
        true,
        source.getIteration(),
        true,
        -1,
        false,
        null,
        buildSteps(serverConfiguration, userSettings, source.getGps(), source.getSteps()
        .getSteps(), new ArrayList<>(), new ArrayList<>(), true),
        new ScenarioConfig(),
        new RandomTimerConfig(),new ArrayList<>(),
        source.getLabel(), 1);

  }
}
