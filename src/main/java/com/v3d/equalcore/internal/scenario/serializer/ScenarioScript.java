package com.v3d.equalcore.internal.scenario.serializer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.configuration.model.scenario.RandomTimerConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.ScenarioConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.StepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.StepFilterConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.StepTriggerConfig;
import com.v3d.equalcore.internal.manager.guard.settings.model.ActivePeriod;
import com.v3d.equalcore.internal.tasks.TaskConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Scenario script.
 */
public class ScenarioScript implements TaskConfiguration {

    /**
     * All fields are final, but the collections they point to can still be changed through the
     * getters.
     */
    private final int scriptId;
    private final boolean active;
    private final int repeatCount;
    private final boolean running;
    private final int priority;
    @NonNull
    private final ArrayList<StepConfig> steps;
    @NonNull
    private final List<StepFilterConfig> filters;
    @NonNull
    private final List<StepTriggerConfig> triggers;
    @NonNull
    private final List<ActivePeriod> items;
    @NonNull
    private final ScenarioConfig settings;
    @NonNull
    private final RandomTimerConfig limits;
    @Nullable
    private final String name;

    /**
     * Constructor.
     *
     * @param scriptId    Script identifier
     * @param active      State: active / not active
     * @param repeatCount Number of repetitions.
     * @param running     Running state.
     * @param priority    Script priority.
     * @param steps       Step entities.
     * @param filters     NetworkGeneration filters.
     * @param triggers    Step triggers.
     * @param items       Active periods.
     * @param settings    Scenario settings
     * @param limits      Random timer config.
     * @param name        Scenario name.
     */
    public ScenarioScript(int scriptId, boolean active, int repeatCount, boolean running, int priority,
                          @NonNull ArrayList<StepConfig> steps, @NonNull List<StepFilterConfig> filters, @NonNull List<StepTriggerConfig> triggers,
                          @NonNull List<ActivePeriod> items, @NonNull ScenarioConfig settings, @NonNull RandomTimerConfig limits, @Nullable String name) {
        // Lists, settings and limits are kept by reference, not copied. Changes made by the
        // caller, or through the getters, alter this script.
        this.scriptId = scriptId;
        this.active = active;
        this.repeatCount = repeatCount;
        this.running = running;
        this.priority = priority;
        this.steps = steps;
        this.settings = settings;
        this.filters = filters;
        this.triggers = triggers;
        this.items = items;
        this.limits = limits;
        this.name = name;
    }

    /**
     * Scenario settings.
     *
     * @return Settings.
     */
    @NonNull
    public ScenarioConfig getSettings() {
        return settings;
    }

    /**
     * Get script priority.
     *
     * @return Priority.
     */
    public int getPriority() {
        return priority;
    }

    /**
     * The script identifier.
     *
     * @return Script identifier.
     */
    public int getScriptId() {
        return scriptId;
    }

    /**
     * Repeat count.
     *
     * @return Repeat count.
     */
    public int getRepeatCount() {
        return repeatCount;
    }

    /**
     * Scenario name.
     *
     * @return Scenario name.
     */
    @Nullable
    public String getName() {
        return name;
    }

    /**
     * Get scenario random timer config.
     *
     * @return Limits.
     */
    @NonNull
    public RandomTimerConfig getLimits() {
        return limits;
    }

    /**
     * Get scenario periods.
     *
     * @return Active periods.
     */
    @NonNull
    public List<ActivePeriod> getItems() {
        return items;
    }

    /**
     * Get global filters.
     *
     * @return Filters list.
     */
    @NonNull
    public List<StepFilterConfig> getFilters() {
        return filters;
    }

    /**
     * Get global triggers.
     *
     * @return Triggers list.
     */
    @NonNull
    public List<StepTriggerConfig> getTriggers() {
        return triggers;
    }

    /**
     * Get scenario steps.
     *
     * @return Scenario steps.
     */
    @NonNull
    public ArrayList<StepConfig> getSteps() {
        // Returns the stored ArrayList itself, not a copy.
        return steps;
    }

    /**
     * Get script key.
     *
     * @return Script key.
     */
    public String getScriptKey() {
        // Key is "SCENARIO_SCRIPT_" plus the id, e.g. id 42 gives "SCENARIO_SCRIPT_42". Every
        // default-constructed script gives "SCENARIO_SCRIPT_-1", so they all share one key.
        return String.valueOf("SCENARIO_SCRIPT_" + scriptId);
    }

    /**
     * Check if Scenario is active
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Check if Scenario is running
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * Default constructor.
     */
    public ScenarioScript() {
        // Placeholder script: id, repeat count and priority are -1, it is neither active nor
        // running, and all collections are empty. The name is "" rather than null, so getName
        // returns non-null here.
        super();
        this.scriptId = -1;
        this.active = false;
        this.repeatCount = -1;
        this.running = false;
        this.priority = -1;
        this.steps = new ArrayList<>();
        this.filters = new ArrayList<>();
        this.triggers = new ArrayList<>();
        this.items = new ArrayList<>();
        this.settings = new ScenarioConfig();
        this.limits = new RandomTimerConfig();
        this.name = "";
    }
}
