/*
 * Builds a Scenario for one scenario id and service mode. SSM takes the criterion's scenario
 * config as it is; OCM takes the fallback config and rewrites it from the bundle before it reaches
 * the Scenario constructor, together with the store, checker, filter, registry, service and looper
 * passed in. The rewrite runs in two stages: insertPauseSteps swaps the last step for a pause of
 * the given interval, then removeSpoolerSteps drops spooler steps when sync is set.
 * removeSpoolerSteps always returns a new list, while insertPauseSteps returns the input list
 * itself when it changes nothing.
 */
package com.v3d.equalcore.internal.scenario;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.scenario.criteria.RoamingScenarioCriterion;
import com.v3d.equalcore.internal.configuration.model.scenario.ScenarioConfig2;
import com.v3d.equalcore.internal.configuration.model.scenario.StepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.PauseStepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.SpoolerStepConfig;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.scenario.state.storage.StateStore;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Utility class that helps you in creating a Scenario instance
 */
class ScenarioFactory {

    /**
     * This is a helper method that creates a {@link Scenario} to be used. It takes parameters
     * that are fulfilled by the <code>ScenarioManager</code> class.
     */
    @NonNull
    static Scenario createScenario(@NonNull Context context,
                                   @NonNull RoamingScenarioCriterion criterion,
                                   int scenarioId,
                                   @NonNull EQServiceMode mode,
                                   @Nullable Bundle args,
                                   @NonNull StateStore store,
                                   @NonNull PermissionChecker permissionChecker,
                                   @NonNull KpiAnonymousFilter anonymousFilter,
                                   @NonNull ManagerRegistry registry,
                                   @NonNull KpiProviderService service,
                                   @NonNull Looper looper) {
        final ScenarioConfig2 scenarioConfig;
        // Only SSM and OCM are handled; any other mode throws UnsupportedOperationException and no
        // Scenario is built.
        switch (mode) {
            case SSM:
                scenarioConfig = criterion.getScenario(scenarioId);
                break;
            case OCM:
                final ScenarioConfig2 initalScenarioConfig = criterion.getFallbackScenario(scenarioId);
                // The criterion's roaming mode is passed along so that any pause step inserted by
                // the overrides carries it.
                scenarioConfig = applyBundleOverrides(initalScenarioConfig, args, criterion.getRoamingMode());
                break;
            default:
                throw new UnsupportedOperationException("Can't get scenario list for unknown service mode (" + mode + ")");
        }

        // The survey manager is not a separate argument; it is read from the same registry.
        return new Scenario(context,
                scenarioConfig,
                mode,
                store,
                permissionChecker,
                anonymousFilter,
                registry,
                service,
                registry.getSurveyManager(),
                looper
        );
    }

    /**
     * Create a new {@link ScenarioConfig2} that takes its values from the bundle when a value
     * exists at the bundle, or use the ones provided by <code>fromConfig</code>.
     *
     * @param fromConfig      the current scenario configuration
     * @param overridesBundle the bundle configuration that overrides <code>fromConfig</code>
     * @return a new configuration that has specific values from the bundle.
     */
    @NonNull
    private static ScenarioConfig2 applyBundleOverrides(
        @NonNull ScenarioConfig2 fromConfig,
        @Nullable Bundle overridesBundle,
        @NonNull RoamingMode roamingMode) {
        // A null bundle or a disabled config returns the very same instance, not a copy, so the
        // caller gets the criterion's own config object.
        if (overridesBundle == null || !fromConfig.isEnabled()) {
            return fromConfig;
        }

        // Missing keys fall back to defaults: sync false keeps spooler steps, iteration keeps the
        // config's value, and interval -1 turns pause insertion off because insertPauseSteps
        // ignores intervals of zero or less.
        final boolean sync = overridesBundle.getBoolean("com.v3d.eqcore.sync", false);
        final int iteration = overridesBundle.getInt("com.v3d.eqcore.iteration", fromConfig.getIteration());
        final int interval = overridesBundle.getInt("com.v3d.eqcore.interval", -1);
        // Pauses are inserted before spooler steps are removed, so the step the pause replaces is
        // the last one in the original list, even if it is a spooler step. Every other field is
        // copied from fromConfig.
        return new ScenarioConfig2(
                fromConfig.getIndex(),
                fromConfig.isEnabled(),
                iteration,
                fromConfig.isIgnoreCancelMode(),
                fromConfig.getTimeout(),
                sync,
                fromConfig.getQuestionnaire(),
                removeSpoolerSteps(insertPauseSteps(fromConfig.getSteps(), interval, roamingMode), sync),
                fromConfig.getAdaptiveTimer(),
                fromConfig.getRandomTimer(),
                fromConfig.getPeriods(),
                fromConfig.getLabel(),
                fromConfig.getMode());
    }

    /**
     * Removes <code>SpoolerStepConfig</code> steps from <code>steps</code> when <code>lazy</code>
     * is set to {@code true}.
     */
    @NonNull
    private static ArrayList<StepConfig> removeSpoolerSteps(@NonNull ArrayList<StepConfig> steps,
                                                            boolean lazy) {
        // The list is copied first, so the caller's list is never modified, even when lazy is
        // false.
        final ArrayList<StepConfig> newSteps = new ArrayList<>(steps);
        if (lazy) {
            // Removal goes through the iterator; removing from the list inside a for-each loop
            // would throw ConcurrentModificationException.
            for (Iterator<StepConfig> iterator = newSteps.iterator(); iterator.hasNext(); ) {
                if (iterator.next() instanceof SpoolerStepConfig) {
                    iterator.remove();
                }
            }
        }

        return newSteps;
    }

    /**
     * Replaces the last StepConfig with a {@link PauseStepConfig step} of the given interval.
     */
    @NonNull
    @VisibleForTesting
    static ArrayList<StepConfig> insertPauseSteps(@NonNull ArrayList<StepConfig> steps,
                                                  int interval, @NonNull RoamingMode mode) {
        // A list of zero or one step is returned unchanged, so a single-step scenario never loses
        // its only step to a pause.
        if (interval <= 0 || steps.size() <= 1) {
            return steps;
        }

        // size counts down the steps still to visit, and only the last visited step sees size 1.
        // Example: steps [A, B, C] with interval 30 give size 3 (keep A), 2 (keep B), 1 (add pause
        // of 30), so the result is [A, B, Pause] and has the same length.
        int size = steps.size();
        final ArrayList<StepConfig> newSteps = new ArrayList<>(size);
        for (StepConfig orig : steps) {
            if (size > 1) {
                newSteps.add(orig);
            } else {
                newSteps.add(new PauseStepConfig(interval, mode));
            }
            size--;
        }
        return newSteps;
    }
}
