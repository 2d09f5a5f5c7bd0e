/*
 * Holds the settings for one scenario: identity and flags, its steps, timer settings and an
 * optional questionnaire snapshot, plus the triggers, filters and active periods that govern when
 * it runs. The main constructor and the index-only placeholder store their arguments as given. The
 * copy constructor duplicates the three context lists but shares the steps, the timer objects and
 * the questionnaire with its source. Callers such as the merger read the steps and the computed
 * network requirement.
 */
package com.v3d.equalcore.internal.configuration.model.scenario;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.manager.guard.settings.model.ActivePeriod;
import com.v3d.equalcore.internal.kpi.cell.CellSnapshot;

import java.util.ArrayList;
import java.util.List;

public class ScenarioConfig2 {
    // Scenario constants
    private final int index;
    private final boolean enabled;
    private final int iteration;
    private final boolean ignoreCancelMode;
    private final int timeout;
    private final boolean bypassUserActivity;
    @Nullable
    private final CellSnapshot questionnaire;
    @NonNull
    private final ArrayList<StepConfig> steps;
    @NonNull
    private final ScenarioConfig adaptiveTimer;
    @NonNull
    private final RandomTimerConfig randomTimer;
    @Nullable
    private final String label;
    private final int mode;
    // Scenario context
    @NonNull
    private List<StepTriggerConfig> triggers = new ArrayList<>();
    @NonNull
    private List<StepFilterConfig> filters = new ArrayList<>();
    @NonNull
    private List<ActivePeriod> periods = new ArrayList<>();

    @NonNull
    public ScenarioConfig getAdaptiveTimer() {
        return adaptiveTimer;
    }

    public int getTimeout() {
        return timeout;
    }

    @NonNull
    public List<StepFilterConfig> getFilters() {
        return filters;
    }

    public int getIndex() {
        return index;
    }

    public int getIteration() {
        return iteration;
    }

    @Nullable
    public String getLabel() {
        return label;
    }

    @NonNull
    public RandomTimerConfig getRandomTimer() {
        return randomTimer;
    }

    /**
     * Returns 1 as soon as any step needs the network and 0 otherwise, including when there are no
     * steps. For example, steps [no, yes] give 1 and stop at the second step.
     */
    public int getNetworkRequirement() {
        for (StepConfig step : steps) {
            if (step.requiresNetwork()) {
                return 1;
            }
        }
        return 0;
    }

    @NonNull
    public List<ActivePeriod> getPeriods() {
        return periods;
    }

    /**
     * Returns the internal list itself, so changes made by a caller affect this config and every
     * copy that shares the same list.
     */
    @NonNull
    public ArrayList<StepConfig> getSteps() {
        return steps;
    }

    @Nullable
    public CellSnapshot getQuestionnaire() {
        return questionnaire;
    }

    @NonNull
    public List<StepTriggerConfig> getTriggers() {
        return triggers;
    }

    public int getMode() {
        return mode;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isBypassUserActivity() {
        return bypassUserActivity;
    }

    public boolean isIgnoreCancelMode() {
        return ignoreCancelMode;
    }

    /**
     * Placeholder for an index: disabled, zero iterations, zero timeout, no steps, and default
     * timer settings.
     */
    public ScenarioConfig2(int index) {
        this(index, false, 0, false, 0, false,
                null, new ArrayList<>(), new ScenarioConfig(), new RandomTimerConfig(),
                new ArrayList<>(), "", 0);
    }

    public ScenarioConfig2(int index, boolean enabled, int iteration, boolean ignoreCancelMode,
                           int timeout, boolean bypassUserActivity, @Nullable CellSnapshot questionnaire,
                           @NonNull ArrayList<StepConfig> steps, @NonNull ScenarioConfig adaptiveTimer,
                           @NonNull RandomTimerConfig randomTimerConfig,
                           @NonNull List<ActivePeriod> periods, @Nullable String label, int mode) {
        this.index = index;
        this.enabled = enabled;
        this.iteration = iteration;
        this.ignoreCancelMode = ignoreCancelMode;
        this.timeout = timeout;
        this.bypassUserActivity = bypassUserActivity;
        this.questionnaire = questionnaire;
        this.steps = steps;
        this.adaptiveTimer = adaptiveTimer;
        this.randomTimer = randomTimerConfig;
        this.periods = periods;
        this.label = label;
        this.mode = mode;
    }

    /**
     * The copy is shallow for steps, timers and questionnaire, so changing a shared step list
     * affects both instances. Filters, triggers and periods get fresh ArrayLists, so adding to or
     * removing from them does not affect the source.
     */
    public ScenarioConfig2(@NonNull ScenarioConfig2 config) {
        this.index = config.index;
        this.enabled = config.enabled;
        this.iteration = config.iteration;
        this.ignoreCancelMode = config.ignoreCancelMode;
        this.timeout = config.timeout;
        this.bypassUserActivity = config.bypassUserActivity;
        this.label = config.label;
        this.mode = config.mode;
        this.filters = new ArrayList<>(config.filters);
        this.triggers = new ArrayList<>(config.triggers);
        this.periods = new ArrayList<>(config.periods);
        this.adaptiveTimer = config.adaptiveTimer;
        this.randomTimer = config.randomTimer;
        this.questionnaire = config.questionnaire;
        this.steps = config.steps;
    }
}
