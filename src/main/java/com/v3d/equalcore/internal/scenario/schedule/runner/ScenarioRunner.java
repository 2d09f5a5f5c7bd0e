/*
 * Wraps one SSM-mode Scenario as a schedulable task. The public constructor builds a
 * SharedPrefsStateStore from the preferences and hands it to the private constructor, which
 * creates the scenario. executeTask installs a relaying scheduler on the scenario and then starts
 * it. Whenever the scenario submits or reschedules a task, the runner hands itself to the outer
 * scheduler, so the outer scheduler receives this runner, not the scenario's own task. stop ends
 * the scenario with a fixed reason.
 */
package com.v3d.equalcore.internal.scenario.schedule.runner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.prefs.PreferencesStore;
import com.v3d.equalcore.internal.configuration.model.scenario.ScenarioConfig2;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.scenario.Scenario;
import com.v3d.equalcore.internal.scenario.state.storage.SharedPrefsStateStore;
import com.v3d.equalcore.internal.scheduling.Task2;
import com.v3d.equalcore.internal.scheduling.TaskScheduler;
import com.v3d.equalcore.internal.task.ScheduleCriteria;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

/**
 * Runs a scenario in SSM mode as a scheduled task.
 */

public class ScenarioRunner implements Task2
{
    /**
     * The scenario to run.
     */
    @NonNull private final Scenario scenario;

    /**
     * @param context the application context.
     * @param config the configuration for the scenario to run.
     * @param preferencesStore the preference storage.
     * @param permissionChecker the permission checker to execute permission checks.
     * @param filter the anonymity filter.
     * @param managerRegistry the Equalcore manager registry.
     * @param providerManager the provider manager.
     * @param looper the default looper.
     */
    public ScenarioRunner(@NonNull Context context, @NonNull ScenarioConfig2 config,
                          @NonNull final PreferencesStore preferencesStore,
                          @NonNull PermissionChecker permissionChecker,
                          @NonNull KpiAnonymousFilter filter,
                          @NonNull ManagerRegistry managerRegistry,
                          @NonNull KpiProviderService providerManager,
                          @NonNull Looper looper)
    {
        // Scenario state is kept in a store backed by the given preferences store.
        this(context, config, new SharedPrefsStateStore(preferencesStore), permissionChecker,
                filter, managerRegistry, providerManager, looper);
    }

    private ScenarioRunner(@NonNull Context context, @NonNull ScenarioConfig2 config,
                           @NonNull SharedPrefsStateStore stateStore,
                           @NonNull PermissionChecker permissionChecker,
                           @NonNull KpiAnonymousFilter filter,
                           @NonNull ManagerRegistry managerRegistry,
                           @NonNull KpiProviderService providerManager,
                           @NonNull Looper looper)
    {
        // The mode is fixed to SSM whatever the configuration holds.
        scenario = new Scenario(context, config, EQServiceMode.SSM,
                stateStore, permissionChecker, filter, managerRegistry, providerManager, looper);
    }

    /**
     * Each call installs a new relaying scheduler bound to the taskScheduler given on that call,
     * then starts the scenario.
     */
    @Override @SuppressLint("WakelockTimeout") public void executeTask(@NonNull TaskScheduler taskScheduler)
    {
        EQLog.v("V3D-EQ-SCENARIO", "executeTask()");

        try
        {
            // 1. Relay the scenario's scheduling events to the caller.
            scenario.setScheduler(new TaskScheduler()
            {
                @Override public void submit(@Nullable Task2 task)
                {
                    // Each override first performs the inherited TaskScheduler behaviour, then
                    // repeats the call outward with the runner in place of the scenario's task.
                    super.submit(task);
                    taskScheduler.submit(ScenarioRunner.this);
                }

                @Override public void reschedule(@Nullable Task2 task)
                {
                    super.reschedule(task);
                    taskScheduler.reschedule(ScenarioRunner.this);
                }

                @Override public void submit(@Nullable Task2 task,
                                             @Nullable ScheduleCriteria criteria)
                {
                    super.submit(task, criteria);
                    // Criteria are passed on unchanged, so the runner is scheduled under the same
                    // conditions the scenario asked for.
                    taskScheduler.submit(ScenarioRunner.this, criteria);
                }

                @Override public void submitWithRetry(@Nullable Task2 task,
                                                      @Nullable ScheduleCriteria criteria,
                                                      boolean resetBackoff)
                {
                    super.submitWithRetry(task, criteria, resetBackoff);
                    // The retry variant goes outward as a plain submit with the criteria;
                    // resetBackoff reaches only the inherited call.
                    taskScheduler.submit(ScenarioRunner.this, criteria);
                }
            });

            // 2. Start the scenario.
            scenario.start();
        }
        catch (EQFunctionalException e)
        {
            // Could not start the scenario.
            EQLog.d("V3D-EQ-SCENARIO", "Couldn't start the scenario: " + e.getLocalizedMessage());
            // If start throws, the runner resubmits itself with no criteria, which hands it back
            // to the scheduler for another attempt.
            taskScheduler.submit(this);
        }
    }

    @Override public void stop()
    {
        // Stops the wrapped scenario with a fixed reason string; nothing is resubmitted here.
        scenario.stop("No more allotted time");
    }
}
