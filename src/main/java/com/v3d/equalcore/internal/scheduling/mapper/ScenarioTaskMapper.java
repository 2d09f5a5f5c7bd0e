package com.v3d.equalcore.internal.scheduling.mapper;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.configuration.model.scenario.ScenarioConfig2;
import com.v3d.equalcore.internal.scheduling.criteria.ScenarioCriteria;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

/**
 * Class mapping ScenarioConfig2 and ScenarioCriteria
 */
public class ScenarioTaskMapper {

    /**
     * Mapping the ScenarioConfig2 to ScenarioCriteria
     *
     * @return ScenarioCriteria
     */
    @NonNull
    public ScenarioCriteria toScenarioTask(@NonNull ScenarioConfig2 profileScenario) {

        // Building criterion
        ScheduleCriteria criteria = new ScheduleCriteria();
        // There is no guard: every config is scheduled to start at the moment of mapping, with the
        // network requirement copied from the config.
        criteria.setStartTimestamp(System.currentTimeMillis());
        criteria.setIsExactTimeRequired(false);
        criteria.setRequiredNetworkType(profileScenario.getNetworkRequirement());

        return new ScenarioCriteria(criteria, profileScenario.getIndex(), profileScenario.isEnabled(), profileScenario.getIteration(), profileScenario.isIgnoreCancelMode(), profileScenario.getTimeout(), profileScenario.getSteps(), profileScenario.getFilters(), profileScenario.getTriggers(), profileScenario.getPeriods(), profileScenario.getAdaptiveTimer(), profileScenario.getRandomTimer(), profileScenario.getLabel());
    }

    /**
     * Mapping the ScenarioCriteria to ScenarioConfig2 model
     *
     * @return ScenarioConfig2
     */
    @NonNull
    public ScenarioConfig2 toScenarioConfig(@NonNull ScenarioCriteria scenarioTask) {
        // This is not a full round trip. Filters and triggers are not passed back, the fixed false,
        // null and 0 fill their slots, and the schedule is dropped.
        return new ScenarioConfig2(scenarioTask.getId(), scenarioTask.isActive(), scenarioTask.getCount(), scenarioTask.isDeleteAfterRun(), scenarioTask.getLimit(), false, null, scenarioTask.getSteps(), scenarioTask.getScenarioConfig(), scenarioTask.getTriggerConfig(), scenarioTask.getMeasureFilters(), scenarioTask.getName(), 0);
    }
}
