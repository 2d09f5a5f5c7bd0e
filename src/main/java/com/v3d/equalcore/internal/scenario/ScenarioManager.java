/*
 * Keeps one Scenario per pair of scenario index and service mode, built through ScenarioFactory
 * and cached in a map. Nearly every call resolves its scenario through getOrCreateScenario, so
 * even a query such as isServiceStarted or stopService builds and caches a scenario, with no
 * bundle overrides, when none exists yet. startService always builds a new scenario from its
 * bundle and replaces the cached one, and startScenario then runs whichever scenario is cached.
 * Survey, KPI and step queries always target the OCM scenario for the index. The manager's own
 * start and stop do nothing.
 */
package com.v3d.equalcore.internal.scenario;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.onclick.enums.EQOnClickSurveyMode;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickStepDetail;
import com.v3d.equalcore.external.manager.survey.EQSurvey;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.api.ScenarioSurveyService;
import com.v3d.equalcore.internal.prefs.PreferencesStore;
import com.v3d.equalcore.internal.scenario.criteria.RoamingScenarioCriterion;
import com.v3d.equalcore.internal.configuration.model.scenario.ScenarioConfig2;
import com.v3d.equalcore.internal.configuration.model.scenario.StepConfig;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.manager.BaseManager;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.scenario.state.storage.InMemoryStateStore;
import com.v3d.equalcore.internal.scenario.state.storage.SharedPrefsStateStore;
import com.v3d.equalcore.internal.survey.service.EQSurveyImpl;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;
import com.v3d.equalcore.onclick.script.ScriptInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class ScenarioManager extends BaseManager<RoamingScenarioCriterion> implements ScenarioSurveyService {

    /**
     * Lookups create a fresh Pair each time; this works because android.util.Pair compares both
     * elements for equality and hashing.
     */
    private final HashMap<Pair<Integer, EQServiceMode>, Scenario> scenarios = new HashMap<>(8);

    @NonNull
    private final PreferencesStore settings;
    @NonNull
    private final PermissionChecker permissionChecker;
    @NonNull
    private final KpiAnonymousFilter anonymousFilter;
    @NonNull
    private final ManagerRegistry settingsStore;
    @NonNull
    private final KpiProviderService eventProvider;
    @NonNull
    private final Looper looper;

    public ScenarioManager(@NonNull Context context, @NonNull RoamingScenarioCriterion config,
                           @NonNull PreferencesStore settings, @NonNull PermissionChecker checker, @NonNull KpiAnonymousFilter filter,
                           @NonNull ManagerRegistry settingsStore, @NonNull KpiProviderService eventProvider, @NonNull Looper looper) {
        super(context, config);
        this.settings = settings;
        this.permissionChecker = checker;
        this.anonymousFilter = filter;
        this.settingsStore = settingsStore;
        this.eventProvider = eventProvider;
        this.looper = looper;
    }

    /**
     * The listener is set before start so that callbacks fired during start reach it. A failure to
     * start is only logged, and the method returns normally.
     */
    private void runScenario(Scenario scenario, StepCallback callback) {
        scenario.setListener(callback);
        try {
            scenario.start();
        } catch (EQFunctionalException e) {
            EQLog.w("V3D-EQ-SCENARIO", "Cannot start the scenario (" + e + ")");
        }
    }

    @Override
    public boolean stopService(int index, EQServiceMode mode) {
        EQLog.d("V3D-EQ-SCENARIO", "Scenario stopped " + "(" + index + " , " + mode + ")");
        // For a pair not yet cached, a new scenario is created here; it is not RUNNING, so the
        // call returns false.
        Scenario scenario = getOrCreateScenario(index, mode);
        if (scenario.getStatus() == Scenario.EQScenarioStatus.RUNNING) {
            scenario.stop("Abort by user");
            return true;
        }
        return false;
    }

    @Override
    public boolean isScenarioActive(int index) {
        // The answer comes from the GPS enabled flag of the first step only; a scenario with no
        // steps is reported inactive.
        List<StepConfig> steps = getOrCreateScenario(index, EQServiceMode.OCM).getConfig().getSteps();
        return !steps.isEmpty() && steps.get(0).getGps().isEnabled();
    }

    @Override
    public int getScenarioState(int index) {
        List<StepConfig> steps = getOrCreateScenario(index, EQServiceMode.OCM).getConfig().getSteps();
        // Returns -1 for a scenario with no steps, otherwise the first step's GPS accuracy.
        return steps.isEmpty() ? -1 : steps.get(0).getGps().getAccuracy();
    }

    @Override
    public Collection<String> getRequiredPermissions() {
        RoamingScenarioCriterion criterion = getConfig();
        Collection<String> permissions = new ArrayList<>();
        // SSM permissions come from the main list and OCM permissions from the fallback list. Both
        // go into a plain list, so duplicates are kept.
        permissions.addAll(collectPermissions(EQServiceMode.SSM, criterion.getScenarioList()));
        permissions.addAll(collectPermissions(EQServiceMode.OCM, criterion.getFallbackScenarioList()));

        return permissions;
    }

    @Override
    public ScriptInfo getScenario(int index) {
        ScenarioConfig2 config = getConfig().getFallbackScenario(index);
        // A disabled fallback config yields null after a warning; getScenariosAvailable relies on
        // this null to skip it.
        if (config.isEnabled()) {
            final ArrayList<StepConfig> steps = config.getSteps();
            final ArrayList<EQOnClickStepDetail> details = new ArrayList<>(steps.size());
            details.addAll(steps);
            return new ScriptInfo(
                    index,
                    config.getIteration(),
                    config.getTimeout(),
                    config.getMode(),
                    config.getLabel(),
                    details);
        }

        EQLog.w("V3D-EQ-SCENARIO", "Failed to get ScenarioConfig");
        return null;
    }

    @Override
    public ArrayList<ScriptInfo> getScenariosAvailable() {
        ArrayList<ScriptInfo> scriptInfos = new ArrayList<>();
        // An inactive criterion gives an empty list without looking at any scenario.
        if (getConfig().isActive()) {
            for (Integer idx : getConfig().getFallbackScenarioMap().keySet()) {
                ScriptInfo scriptInfo = getScenario(idx);
                if (scriptInfo != null) {
                    scriptInfos.add(scriptInfo);
                }
            }
        }
        return scriptInfos;
    }

    @Override
    public EQSurvey getSurvey(int index) {
        return getOrCreateScenario(index, EQServiceMode.OCM).getSurvey();
    }

    @Override
    public EQOnClickSurveyMode getSurveyMode(int index) {
        ScenarioConfig2 config = getConfig().getFallbackScenario(index);
        EQOnClickSurveyMode mode = EQOnClickSurveyMode.UNKNOWN;
        if (config.getQuestionnaire() != null) {
            final int i = config.getQuestionnaire().getPriority();
            // The questionnaire priority is used as an index into the enum values. For example,
            // priority 1 maps to the second constant. A missing questionnaire or an out-of-range
            // priority gives UNKNOWN.
            if (i >= 0 && i < EQOnClickSurveyMode.values().length) {
                mode = EQOnClickSurveyMode.values()[i];
            }
        }

        return mode;
    }

    private Scenario createScenarioFor(int index, EQServiceMode mode, @Nullable Bundle bundle) {
        // OCM scenarios get an in-memory state store; every other mode gets a store backed by
        // shared preferences.
        Scenario scenario = ScenarioFactory.createScenario(getContext(), getConfig(), index, mode, bundle,
                mode == EQServiceMode.OCM ? new InMemoryStateStore(settings) : new SharedPrefsStateStore(settings),
                permissionChecker, anonymousFilter, settingsStore, eventProvider, this.looper);
        // Any scenario already cached for the same index and mode is replaced by the new one.
        scenarios.put(new Pair<>(index, mode), scenario);
        return scenario;
    }

    @Override
    public void startService(int index, EQServiceMode mode, Bundle args) {
        // The scenario is only built and cached with these arguments; it runs when startScenario
        // is called.
        createScenarioFor(index, mode, args);
    }

    @Override
    public void startScenario(int index, EQServiceMode mode, StepCallback callback) {
        Scenario scenario = getOrCreateScenario(index, mode);
        runScenario(scenario, callback);
    }

    @Override
    public boolean isServiceStarted(int index, EQServiceMode mode) {
        return getOrCreateScenario(index, mode).getStatus() == Scenario.EQScenarioStatus.RUNNING;
    }

    @Override
    public void saveSurvey(int index, EQSurvey survey) {
        // A null survey throws IllegalArgumentException. The cast means only EQSurveyImpl
        // instances are accepted.
        if (survey != null) {
            getOrCreateScenario(index, EQServiceMode.OCM).handleSurvey((EQSurveyImpl) survey, true);
        } else {
            throw new IllegalArgumentException("Survey must not be different from the one in this instance.");
        }
    }

    @Override
    public void addKpi(int index, EQKpiInterface kpi) {
        Scenario scenario = getOrCreateScenario(index, EQServiceMode.OCM);
        // The KPI is handed to whichever step executor the OCM scenario is currently on.
        scenario.getCurrentStepExecutor().onResult(kpi);
    }

    @NonNull
    private Scenario getOrCreateScenario(Integer index, EQServiceMode mode) {
        Scenario scenario = scenarios.get(new Pair<>(index, mode));
        // Scenarios created here get no bundle, so OCM ones keep the fallback config as it is.
        return scenario != null ? scenario : createScenarioFor(index, mode, null);
    }

    private Collection<String> collectPermissions(@NonNull EQServiceMode mode, @NonNull List<ScenarioConfig2> configs) {
        Collection<String> permissions = new ArrayList<>();
        for (ScenarioConfig2 config : configs) {
            for (StepConfig stepConfig : config.getSteps()) {
                // A new executor is built for each step with a default RetryPolicy, whose retry is
                // off, only to ask which permissions the step needs in this mode. Steps that
                // return null add nothing.
                String[] stepPermissions = stepConfig.getStepExecutor(getContext(), new RetryPolicy(), permissionChecker, anonymousFilter, settingsStore, eventProvider, looper).getPermissions(mode);
                if (stepPermissions != null) {
                    permissions.addAll(Arrays.asList(stepPermissions));
                }
            }
        }
        return permissions;
    }

    @Override
    public String getName() {
        return "ScenarioManager";
    }

    /**
     * The manager itself has no work to start or stop; scenarios are driven through startService,
     * startScenario and stopService.
     */
    @Override
    public void start() {

    }


    @Override
    public void stop(EQKpiEvents events) {

    }

}
