package com.v3d.equalcore.internal.mapping;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scheduling.criteria.ScenarioCriteria;
import com.v3d.equalcore.internal.scenario.serializer.ScenarioScript;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

/**
 * Transforms an ScenarioCriteria criteria into a ScenarioScript and vice-versa.
 * It is a straight auto-mapping.
 */
public class PingMapper {

    /**
     * Scenario criteria to StoredTask.
     * @param criteria the Scenario criteria to convert to StoredTask
     * @return the StoredTask converted from ScenarioCriteria
     */
    @NonNull
    public ScenarioScript toStored(@NonNull ScenarioCriteria criteria) {
        // Twelve values are passed by position into ScenarioScript, in the order toScheduled reads
        // them back. Any reordering of the constructor must be mirrored here.
        return new ScenarioScript(criteria.getId(),
            criteria.isActive(),
            criteria.getCount(),
            criteria.isDeleteAfterRun(),
            criteria.getLimit(),
            criteria.getSteps(),
            criteria.getFilters(),
            criteria.getTriggers(),
            criteria.getMeasureFilters(),
            criteria.getScenarioConfig(),
            criteria.getTriggerConfig(),
            criteria.getName());
    }

    /**
     * StoredTask to Scenario Criteria.
     * @param task  the StoredTask to convert into ScenarioCriteria
     * @param superCriteria the schedule criteria
     * @return the Scenario criteria converted from StoredTask
     */
    @NonNull
    public ScenarioCriteria toScheduled(@NonNull ScenarioScript task, @NonNull ScheduleCriteria superCriteria) {
        // The schedule criteria leads, followed by the script id and then the active flag. The
        // name is the last of the thirteen arguments to ScenarioCriteria.
        return new ScenarioCriteria(superCriteria,
            task.getScriptId(),
            task.isActive(),
            task.getRepeatCount(),
            task.isRunning(),
            task.getPriority(),
            task.getSteps(),
            task.getFilters(),
            task.getTriggers(),
            task.getItems(),
            task.getSettings(),
            task.getLimits(),
            task.getName());
    }

}
