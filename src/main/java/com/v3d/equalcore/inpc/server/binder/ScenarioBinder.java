/*
 * Exposes scenario execution and survey handling to other processes through an IOnClickManager
 * stub backed by the ScenarioSurveyService from EQKernelApi. Most methods forward directly,
 * decoding service modes from ordinals. start is the core path: it hands the manager a
 * StepCallback that turns each step event into a call on the client's IOnClickCallback, packing
 * step configs and KPIs into Bundles under the key DATA. Delegated work flows both ways.
 * onStepConfig sends a config to the client, and the client later returns a KPI through
 * delegatedTaskDone, which the manager records with addKpi.
 */
package com.v3d.equalcore.inpc.server.binder;

import android.os.Bundle;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.survey.EQSurvey;
import com.v3d.equalcore.inpc.server.BaseProxy;
import com.v3d.equalcore.inpc.server.ExceptionFactory;
import com.v3d.equalcore.internal.EQKernelApi;
import com.v3d.equalcore.internal.configuration.model.scenario.StepConfig;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.scenario.EQBaseStepExecutor;
import com.v3d.equalcore.internal.scenario.StepCallback;
import com.v3d.equalcore.internal.api.ScenarioSurveyService;
import com.v3d.equalcore.aidl.onclick.IOnClickCallback;
import com.v3d.equalcore.aidl.onclick.IOnClickManager;
import com.v3d.equalcore.onclick.script.ScriptInfo;

import java.util.ArrayList;

public class ScenarioBinder extends BaseProxy {

    public ScenarioBinder() {
        delegate = new IOnClickManager.Stub() {

            @Override
            public ScriptInfo[] getScenarios() throws RemoteException {
                // toArray with a presized array fills and returns that array, so the result is an
                // empty array when no scenarios are available.
                ArrayList<ScriptInfo> scriptInfos = getScenarioManager().getScenariosAvailable();
                return scriptInfos.toArray(new ScriptInfo[scriptInfos.size()]);
            }

            @Override
            public void prepare(int id, int serviceMode, Bundle params) throws RemoteException {
                // Starts the service for the scenario id in the decoded mode and passes the
                // client's Bundle through. An out-of-range mode ordinal throws before the manager
                // is called.
                getScenarioManager().startService(id, EQServiceMode.values()[serviceMode], params);
            }

            @Override
            public boolean isRunning(int id, int serviceMode) throws RemoteException {
                return getScenarioManager().isServiceStarted(id, EQServiceMode.values()[serviceMode]);
            }

            @Override
            public boolean stop(int id, int serviceMode) throws RemoteException {
                return getScenarioManager().stopService(id, EQServiceMode.values()[serviceMode]);
            }

            @Override
            public boolean isGpsEnable(int id) {
                return getScenarioManager().isScenarioActive(id);
            }

            @Override
            public int getGpsAccuracy(int id) throws RemoteException {
                return getScenarioManager().getScenarioState(id);
            }

            @Override
            public ScriptInfo getScenario(int id) throws RemoteException {
                return getScenarioManager().getScenario(id);
            }

            @Override
            public EQSurvey getSurvey(int surveyId) throws RemoteException {
                return getScenarioManager().getSurvey(surveyId);
            }

            @Override
            public int getSurveyMode(int id) {
                // The mode goes back as its ordinal, matching how modes arrive as ints everywhere
                // else in this stub.
                return getScenarioManager().getSurveyMode(id).ordinal();
            }

            @Override
            public void start(final int id, int serviceModeValue, final IOnClickCallback callback) throws RemoteException {
                try {
                    // Each manager event maps to a client callback method with a different name,
                    // so the mapping below is the contract with the client. RemoteExceptions from
                    // the client are dropped, except that onStepConfig responds by recording a
                    // null KPI and onStepScan falls back to false.
                    getScenarioManager().startScenario(id, EQServiceMode.values()[serviceModeValue], new StepCallback() {

                        @Override
                        public void onStepComplete(int status, int conf, @Nullable EQBaseStepExecutor executor) {
                            try {
                                // The executor may be null; in that case no config is read and
                                // configToBundle gives the client a null Bundle.
                                callback.onScenarioStepReady(status, conf, configToBundle(executor != null ? executor.getConfig() : null));
                            } catch (RemoteException ignored) {
                            }
                        }

                        @Override
                        public void onStepError(int conf) {
                            try {
                                callback.onScenarioIterationStart(conf);
                            } catch (RemoteException ignored) {
                            }
                        }

                        @Override
                        public void onStepHandled(int reason) {
                            try {
                                callback.onScenarioIterationComplete(reason);
                            } catch (RemoteException ignored) {
                            }
                        }

                        @Override
                        public void onStepTimeout() {
                            try {
                                callback.onScenarioAborted();
                            } catch (RemoteException ignored) {
                            }
                        }

                        @Override
                        public void onStepStarted() {
                            try {
                                callback.onScenarioSessionTimeReach();
                            } catch (RemoteException ignored) {
                            }
                        }

                        @Override
                        public void onStepStopped() {
                            try {
                                callback.onScenarioStart();
                            } catch (RemoteException ignored) {
                            }
                        }

                        @Override
                        public void onStepPaused() {
                            try {
                                callback.onScenarioComplete();
                            } catch (RemoteException ignored) {
                            }
                        }

                        @Override
                        public void onStepResult(int id, int conf, @Nullable EQBaseStepExecutor executor, EQKpiInterface kpi) {
                            try {
                                // Inside this method, id is the method's own parameter, which
                                // shadows the scenario id captured by start, so the client
                                // receives the step's id.
                                callback.onScenarioStepComplete(id, conf, configToBundle(executor != null ? executor.getConfig() : null), kpiToBundle(kpi));
                            } catch (RemoteException ignored) {
                            }
                        }

                        @Override
                        public void onStepCompleteWithKpi(int conf, int stepType, @Nullable EQBaseStepExecutor executor, int endStatus, int nextStep, EQKpiInterface kpi, int ioStatus, int stepId) {
                            try {
                                callback.onScenarioStepProgress(conf, stepType, configToBundle(executor != null ? executor.getConfig() : null), endStatus, nextStep, kpiToBundle(kpi), ioStatus, stepId);
                            } catch (RemoteException ignored) {
                            }
                        }

                        @Override
                        public void onStepConfig(int conf, StepConfig stepConfig) {
                            try {
                                callback.onDelegate(conf, configToBundle(stepConfig));
                            } catch (RemoteException ex) {
                                // When the client cannot be reached, this records a null result
                                // for the scenario id. It is the same addKpi call that
                                // delegatedTaskDone makes when the client finishes the task
                                // normally.
                                getScenarioManager().addKpi(id, null);
                            }
                        }

                        @Override
                        public boolean onStepScan(int configId, String path) {
                            try {
                                // Passes the scenario id from start rather than configId. If the
                                // client call fails, the method reports false.
                                return callback.onDelegateMustStop(id, path);
                            } catch (RemoteException ignored) {
                            }
                            return false;
                        }

                        // Never returns null: a missing KPI becomes a Bundle whose DATA entry is
                        // explicitly null, so the client always finds the key.
                        private Bundle kpiToBundle(EQKpiInterface kpi) {
                            Bundle bundle;
                            if (kpi != null) {
                                bundle = kpi.generateBundle();
                            } else {
                                bundle = new Bundle();
                                bundle.putSerializable("DATA", null);
                            }
                            return bundle;
                        }

                        // Unlike kpiToBundle, this returns null for a null config. A present
                        // config is stored as a Serializable under DATA, the same key the KPI
                        // bundles and delegatedTaskDone use.
                        @Nullable
                        private Bundle configToBundle(@Nullable StepConfig config) {
                            Bundle result = null;
                            if (config != null) {
                                result = new Bundle();
                                result.putSerializable("DATA", config);
                            }
                            return result;
                        }
                    });
                } catch (EQFunctionalException ex) {
                    // Only the message of the functional error reaches the client, through
                    // whatever ExceptionFactory builds, so the exception type and cause are lost.
                    throw ExceptionFactory.create(ex.getMessage());
                }
            }

            @Override
            public void sendSurvey(int surveyId, EQSurvey survey) throws RemoteException {
                getScenarioManager().saveSurvey(surveyId, survey);
            }

            @Override
            public void delegatedTaskDone(int id, Bundle bundle) throws RemoteException {
                // Expects the client's Bundle to hold a serializable EQKpiInterface under DATA. A
                // missing entry passes null to addKpi, a null bundle throws NullPointerException,
                // and any other type under that key throws ClassCastException.
                getScenarioManager().addKpi(id, (EQKpiInterface) bundle.getSerializable("DATA"));
            }
        };
    }

    @Override
    protected Object createDelegate() {
        return delegate;
    }

    private ScenarioSurveyService getScenarioManager() {
        return (ScenarioSurveyService) EQKernelApi.getManager("scenario_manager");
    }
}
