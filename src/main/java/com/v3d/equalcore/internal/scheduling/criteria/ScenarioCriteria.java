/*
 * Carries a whole scenario for scheduling: its id and optional name, active and delete-after-run
 * switches, a count and a limit, and the step list with its filters and triggers. It also holds
 * active periods used as measure filters, the ScenarioConfig and a RandomTimerConfig. isGpsBased
 * always returns true. Besides the full constructor, a second one clones another instance while
 * swapping in a different ScheduleCriteria; all other fields are taken by reference, so lists are
 * shared between the two objects.
 */
package com.v3d.equalcore.internal.scheduling.criteria;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.configuration.model.scenario.RandomTimerConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.ScenarioConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.StepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.StepFilterConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.StepTriggerConfig;
import com.v3d.equalcore.internal.manager.guard.settings.model.ActivePeriod;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

import java.util.ArrayList;
import java.util.List;

public class ScenarioCriteria implements Criteria2 {

    /**
     * Criteria
     */
    @NonNull
    private final ScheduleCriteria criteria;

    /**
     * Id
     */
    private final int id;

    private final boolean active;

    private final int count;

    private final boolean deleteAfterRun;

    private final int limit;

    /**
     * List of steps
     */
    @NonNull
    private final ArrayList<StepConfig> steps;

    /**
     * List of filters
     */
    @NonNull
    private List<StepFilterConfig> filters;

    /**
     * List of triggers
     */
    @NonNull
    private List<StepTriggerConfig> triggers;

    /**
     * Scenario configuration
     */
    @NonNull
    private final ScenarioConfig scenarioConfig;

    /**
     * Required non-null, and copied by reference from the source in the cloning constructor.
     */
    @NonNull
    private final RandomTimerConfig triggerConfig;

    /**
     * Scenario name
     */
    @Nullable
    private final String name;

    /**
     * Not final, like filters and triggers, yet only the constructors assign these three lists.
     */
    @NonNull
    private List<ActivePeriod> measureFilters;

    /**
     * Every list and config is stored by reference; name is the only value allowed to be null, and
     * getName passes that null on.
     */
    public ScenarioCriteria(@NonNull ScheduleCriteria criteria, int id, boolean active, int count, boolean deleteAfterRun, int limit, @NonNull ArrayList<StepConfig> steps, @NonNull List<StepFilterConfig> filters, @NonNull List<StepTriggerConfig> triggers, @NonNull List<ActivePeriod> measureFilters, @NonNull ScenarioConfig scenarioConfig, @NonNull RandomTimerConfig triggerConfig, @Nullable String name) {
        this.criteria = criteria;
        this.id = id;
        this.active = active;
        this.count = count;
        this.deleteAfterRun = deleteAfterRun;
        this.limit = limit;
        this.steps = steps;
        this.scenarioConfig = scenarioConfig;
        this.triggerConfig = triggerConfig;
        this.name = name;
        this.filters = filters;
        this.triggers = triggers;
        this.measureFilters = measureFilters;
    }

    @Override
    public ScheduleCriteria getScheduleCriteria() {
        return criteria;
    }

    /**
     * Always true whatever the scenario contains; among the criteria types here, only GpsCriteria
     * does the same.
     */
    @Override
    public boolean isGpsBased() {
        return true;
    }

    @NonNull
    public ScenarioConfig getScenarioConfig() {
        return scenarioConfig;
    }

    public int getLimit() {
        return limit;
    }

    public int getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @NonNull
    public RandomTimerConfig getTriggerConfig() {
        return triggerConfig;
    }

    @NonNull
    public List<ActivePeriod> getMeasureFilters() {
        return measureFilters;
    }

    @NonNull
    public List<StepFilterConfig> getFilters() {
        return filters;
    }

    @NonNull
    public List<StepTriggerConfig> getTriggers() {
        return triggers;
    }

    @NonNull
    public ArrayList<StepConfig> getSteps() {
        return steps;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isDeleteAfterRun() {
        return deleteAfterRun;
    }

    /**
     * Builds a scenario identical to the given one except for its ScheduleCriteria. Lists, configs
     * and the name come through the source's getters and are shared, not duplicated, so editing a
     * step list through either object affects both. Example: cloning a scenario with id 5 and
     * limit 3 under new schedule criteria gives id 5, limit 3 and the very same steps object.
     */
    public ScenarioCriteria(@NonNull ScenarioCriteria criteria, @NonNull ScheduleCriteria scheduleCriteria) {
        // The schedule criteria comes from the second argument and never from the source instance.
        this.criteria = scheduleCriteria;
        this.id = criteria.getId();
        this.active = criteria.isActive();
        this.count = criteria.getCount();
        this.deleteAfterRun = criteria.isDeleteAfterRun();
        this.limit = criteria.getLimit();
        this.steps = criteria.getSteps();
        this.filters = criteria.getFilters();
        this.triggers = criteria.getTriggers();
        this.scenarioConfig = criteria.getScenarioConfig();
        this.triggerConfig = criteria.getTriggerConfig();
        this.name = criteria.getName();
        this.measureFilters = criteria.getMeasureFilters();
    }
}
