/*
 * Forwards on-click scenario requests from the client to the bound IOnClickManager service and
 * relays the service's progress callbacks back to a caller's listener. Each public method wraps a
 * private helper in a lambda and hands it to callRemoteMethod with a fixed label, an operation
 * name and, for queries, a default value. The helpers use the service field, which receiveBinder
 * fills once the binder arrives. start is the one call that sends something back: it registers a
 * callback stub whose events are posted through the shared handler to the listener, while
 * delegation requests go to the manager proxy fetched from ServiceConnector.
 */
package com.v3d.equalcore.inpc.client.endpoint;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.onclick.enums.EQOnClickSurveyMode;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickStepDetail;
import com.v3d.equalcore.external.manager.onclick.steplisteners.EQOnClickStepListener;
import com.v3d.equalcore.external.manager.result.data.EQCommonData;
import com.v3d.equalcore.external.manager.survey.EQSurvey;
import com.v3d.equalcore.inpc.client.manager.OnClickManagerProxy;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.aidl.onclick.IOnClickManager;
import com.v3d.equalcore.aidl.onclick.IOnClickCallback;
import com.v3d.equalcore.connection.ClientRegistry;
import com.v3d.equalcore.connection.ServiceConnector;
import com.v3d.equalcore.connection.SessionFactory;
import com.v3d.equalcore.service.connector.BoundServiceConnector;
import com.v3d.equalcore.onclick.script.ScriptInfo;
import com.v3d.equalcore.onclick.script.ScriptStepInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OnClickManagerEndpoint extends BoundServiceConnector {

	//For debug logger
	private static String logTag = "OCM_INTERFACE";

	/**
	 * Service
	 */
	private IOnClickManager service;

	/**
	 * Created with the no-argument constructor, so it is tied to the Looper of the thread that
	 * builds this endpoint; every listener event posted from the callback stub runs on that thread
	 * instead of the binder thread that delivered it.
	 */
	private Handler handler = new Handler();

	/**
	 * @see BoundServiceConnector
	 * @param pContext
	 * @param sessionFactory
	 * @param clientRegistry
     */
	public OnClickManagerEndpoint(Context pContext, SessionFactory sessionFactory, ClientRegistry clientRegistry) {
		super(pContext, sessionFactory, clientRegistry);		
	}

	public boolean isGpsEnable(final int pScriptId) {
		return callRemoteMethod("OCM_MANAGER", "IS_GPS_ENABLE", () -> OnClickManagerEndpoint.this.fetchGpsEnabled(pScriptId), false);	
	}

	public EQOnClickSurveyMode getSurveyMode(final int pScriptId) {
		// The service returns an ordinal, and UNKNOWN's ordinal is the default passed here. The
		// value is used unchecked as an index, so it must lie between 0 and values().length - 1;
		// for example, an ordinal of 0 yields the first declared mode.
		final int ordinal = callRemoteMethod("OCM_MANAGER", "GET_SURVEY_MODE", () -> OnClickManagerEndpoint.this.fetchSurveyMode(pScriptId), EQOnClickSurveyMode.UNKNOWN.ordinal());
		return EQOnClickSurveyMode.values()[ordinal];
	}

	public boolean isRunning(final int pScriptId) {
		return callRemoteMethod("OCM_MANAGER", "IS_RUNNING", () -> OnClickManagerEndpoint.this.fetchRunning(pScriptId), false);	
	}

	public int getGpsAccuracy(final int pScriptId) {
		return callRemoteMethod("OCM_MANAGER", "GPS_ACCURACY", () -> OnClickManagerEndpoint.this.fetchGpsAccuracy(pScriptId), -1);
	}

	public void prepare(final int pScriptId, final Bundle pConfig) {
		callRemoteMethod("OCM_MANAGER", "PREPARE", () -> OnClickManagerEndpoint.this.prepareScenario(pScriptId, pConfig));
	}	

	/**
	 * Each call builds a fresh callback stub bound to this listener, so events from this start are
	 * reported only to the listener given here.
	 */
	public void start(final int pScriptId, final EQOnClickStepListener listener) {
		callRemoteMethod("OCM_MANAGER", "START", () -> OnClickManagerEndpoint.this.startScenario(pScriptId, listener));
	}	
	
	public boolean stop(final int pScriptId) {
		return callRemoteMethod("OCM_MANAGER", "STOP", () -> OnClickManagerEndpoint.this.requestStop(pScriptId), false);	
	}
	
	public ScriptInfo getScenario(final int pScriptId) {
		return callRemoteMethod("OCM_MANAGER", "GET_SCENARIO", () -> OnClickManagerEndpoint.this.fetchScenario(pScriptId), null);
	}	
	
	public List<ScriptInfo> getScenariosAvailable() {
		ScriptInfo[] scenarios = callRemoteMethod("OCM_MANAGER", "GET_SCENARIOS", () -> OnClickManagerEndpoint.this.fetchScenarios(), new ScriptInfo[0]);
        // A null array becomes an empty ArrayList; otherwise Arrays.asList wraps the array as a
        // fixed-size list, so callers cannot add or remove elements from that result.
        return scenarios != null ? Arrays.asList(scenarios) : new ArrayList<>();
	}	

	public EQSurvey getSurvey(final int pScriptId) {
		return callRemoteMethod("OCM_MANAGER", "GET_SURVEY", () -> OnClickManagerEndpoint.this.fetchSurvey(pScriptId), null);	
	}	
	
	public void sendSurvey(final int pScriptId, final EQSurvey pResultSurvey) {
		callRemoteMethod("OCM_MANAGER", "SEND_SURVEY", () -> OnClickManagerEndpoint.this.submitSurvey(pScriptId, pResultSurvey));	
	}	

	public void delegatedTaskDone(final int pPriority, final Bundle pMessage) {
		callRemoteMethod("OCM_MANAGER", "DELEGATED_TASK_DONE", () -> deliverDelegatedTask(pPriority, pMessage));	
	}			

	@Override
	public void receiveBinder(IBinder binder) {
		// Until this runs, service is null, and every private helper below dereferences it without
		// a check.
		this.service = IOnClickManager.Stub.asInterface(binder);
	}

	@Override
	public String getServiceAction() {
		return "ONCLICK_MANAGER";
	}
	/**
	 * The service field is not cleared here, so it keeps the last proxy after a disconnect.
	 */
	@Override
	protected void onServiceDisconnected() {}

	/**
	 * Get the survey mode
	 */
	private Integer fetchSurveyMode(int pScriptId) throws Exception {
		return service.getSurveyMode(pScriptId);
	}

	/**
	 * Is GPS enable
     */
	private Boolean fetchGpsEnabled(int pScriptId) throws Exception {
		return service.isGpsEnable(pScriptId);
	}

	/**
	 * Is Running
     */
	private Boolean fetchRunning(int pScriptId) throws Exception {
		// Unlike the GPS, survey mode, scenario and survey queries, running state, prepare, start
		// and stop also send the OCM mode ordinal with the script id.
		return service.isRunning(pScriptId, EQServiceMode.OCM.ordinal());
	}

	/**
	 * GPS Acuracy
     */
	private Integer fetchGpsAccuracy(int pScriptId) throws Exception {
		return service.getGpsAccuracy(pScriptId);
	}

	/**
	 * Prepare Scenario
     */
	private Void prepareScenario(int pScriptId, Bundle pConfig) throws Exception {
		service.prepare(pScriptId, EQServiceMode.OCM.ordinal(), pConfig);
		return null;
	}

	/**
	 * Start Scenario
     */
	private Void startScenario(int pScriptId, EQOnClickStepListener listener) throws Exception {
		// Callback for action on step
		IOnClickCallback onClickCallabck = new IOnClickCallback.Stub() {
			@Override
			public void onScenarioComplete() {
				// Each lifecycle callback below only posts to the handler, so the listener is
				// never called on the binder thread that delivers the event.
				handler.post(() -> reportScenarioComplete(listener));
			}

			@Override
			public void onScenarioStart() {
				handler.post(() -> reportScenarioStart(listener));
			}

			@Override
			public void onScenarioSessionTimeReach() {
				handler.post(() -> reportSessionTimeReached(listener));
			}

			@Override
			public void onScenarioAborted() {
				handler.post(() -> reportScenarioAborted(listener));
			}

			@Override
			public void onScenarioIterationComplete(int pIteration) {
				handler.post(() -> reportIterationComplete(pIteration, listener));
			}

			@Override
			public void onScenarioIterationStart(int pIteration) {
				handler.post(() -> reportIterationStart(pIteration, listener));
			}

            @Override
			public void onScenarioStepReady(int pIteration, int pStepIndex, Bundle pStep) {
				handler.post(() -> reportStepReady(pIteration, pStepIndex, pStep, listener));
			}

            @Override
			public void onScenarioStepProgress(int pIteration, int pStepIndex, Bundle pStep, int progress, int pStepProgress, Bundle pKpi, int pServerCheckStatus, int pChecksStatus) {

				EQLog.d(logTag, "onScenarioStepProgress : Iteration : " + pIteration + " pStepIndex" + pStepIndex + " pStep" + pStep + "pProgress" + progress + " pProgressStep" + pStepProgress + " pKpi" + pKpi);
				// Unlike the other step events, this one unpacks the bundles on the binder thread
				// and posts the already cast objects; both the step and the KPI bundle hold their
				// payload under the key DATA. A null step bundle is dropped without a log line,
				// while a bundle with no DATA entry is logged and dropped.
				if (pStep != null) {
					EQOnClickStepDetail step = (EQOnClickStepDetail) pStep.getSerializable("DATA");
					if (step != null) {
                        EQKpiInterface kpis = (EQKpiInterface) pKpi.getSerializable("DATA");
                        handler.post(() -> reportStepProgress(listener, pIteration, pStepIndex, step, progress, pStepProgress, kpis, pServerCheckStatus, pChecksStatus));
                    } else {
						EQLog.d(logTag, "No Config for step index : " + pStepIndex);
					}
				}
			}

            @Override
			public void onScenarioStepComplete(int pIteration, int pStepIndex, Bundle pStep, Bundle pKpi) {
				handler.post(() -> reportStepComplete(pIteration, pStepIndex, pStep, pKpi, listener));
			}

			@Override
			public void onDelegate(int pService, Bundle pMessage) throws RemoteException {
				// Runs directly on the binder thread, not through the handler. Nothing happens
				// when ServiceConnector has no instance; otherwise pService is an EQService
				// ordinal and the DATA entry of pMessage is the step detail handed to the manager
				// registered under 900.
				ServiceConnector connector = ServiceConnector.getInstance();
				if (connector != null) {
					OnClickManagerProxy managerProxy = (OnClickManagerProxy) connector.getManager(900);

					managerProxy.delegate(EQService.values()[pService], (EQOnClickStepDetail) pMessage.getSerializable("DATA"));
				}
			}

			@Override
			public boolean onDelegateMustStop(int pPriority, String pAction) {
				// The returned flag is Handler.post's result: true only means the stop request was
				// queued, not that delegateMustStop has run or succeeded.
				return handler.post(() -> delegateMustStop(pPriority, pAction));
			}

			// This and onScenarioData are accepted from the service but nothing is forwarded to
			// the listener.
			@Override
			public void onScenarioMessage(Bundle bundle, int i, String s, Bundle bundle2) {
			}

			@Override
			public void onScenarioData(Bundle bundle, Bundle bundle2) {
			}

			/*
			 * report
			 */
			private void reportIterationComplete(int pIteration, EQOnClickStepListener listener) {
				EQLog.d(logTag, "onScenarioIterationComplete : Iteration : " + pIteration);
				listener.onIterationFinished(pIteration);
			}

			private void reportIterationStart(int pIteration, EQOnClickStepListener listener) {
				EQLog.d(logTag, "onScenarioIterationStart : " + pIteration);
				listener.onIterationStarted(pIteration);
			}

			private void reportScenarioComplete(EQOnClickStepListener listener) {
				EQLog.d(logTag, "onScenarioComplete");
				listener.onScenarioFinished();
			}

			private void reportScenarioStart(EQOnClickStepListener listener) {
				EQLog.d(logTag, "onScenarioStart");
				listener.onScenarioStarted();
			}

			private void reportScenarioAborted(EQOnClickStepListener listener) {
				EQLog.d(logTag, "onScenarioAborted");
				listener.onScenarioCanceled();
			}

			private void reportSessionTimeReached(EQOnClickStepListener listener) {
				EQLog.d(logTag, "onScenarioSessionTimeReach");
				listener.onScenarioSessionTimeReach();
			}

			private void reportStepReady(int pIteration, int pStepIndex, Bundle pStep, EQOnClickStepListener listener) {
				EQLog.d(logTag, "onScenarioStepReady : Iteration : " + pIteration + " pStepIndex" + pStepIndex + " pStep " + pStep);
				if (pStep != null) {
					EQOnClickStepDetail step = (EQOnClickStepDetail) pStep.getSerializable("DATA");
					if (step != null) {
						// ScriptStepInfo takes the step index before the iteration, the reverse of
						// this method's parameter order.
						listener.onStepStarted(new ScriptStepInfo(pStepIndex, pIteration, step));
					} else {
						EQLog.d(logTag, "No Config for step");
					}
				} else {
					EQLog.d(logTag, "No  step");
				}
			}

			private void reportStepComplete(int pIteration, int pStepIndex, Bundle pStep, Bundle pKpi, EQOnClickStepListener listener) {
				EQLog.d(logTag, "onScenarioStepComplete : Iteration : " + pIteration + " pStepIndex" + pStepIndex + " pStep" + pStep + " pKpi" + pKpi);
				if (pStep != null) {
					EQOnClickStepDetail step = (EQOnClickStepDetail) pStep.getSerializable("DATA");
					if (step != null) {
						// The KPI bundle's DATA entry is cast to EQCommonData here, whereas the
						// progress event casts the same key to EQKpiInterface.
						listener.onStepFinished(new ScriptStepInfo(pStepIndex, pIteration, step), (EQCommonData) pKpi.getSerializable("DATA"));
					} else {
						EQLog.d(logTag, "No Config for step");
					}
				}
			}		
			
			/*
			 * Step progress
			 */
			private void reportStepProgress(EQOnClickStepListener listener, int pIteration, int pStepIndex, EQOnClickStepDetail step, int progress, int pStepProgress, EQKpiInterface kpis, int pServerCheckStatus, int pChecksStatus) {

				listener.onStepProgress(pIteration, pStepIndex, step, progress, pStepProgress, kpis, pServerCheckStatus, pChecksStatus);
			}

            private void delegateMustStop(int pPriority, String pAction) {
				// Runs on the handler thread because onDelegateMustStop posts it; it reaches the
				// same proxy as onDelegate and does nothing when ServiceConnector has no instance.
				ServiceConnector serviceConnector = ServiceConnector.getInstance();
				if (serviceConnector != null) {
					OnClickManagerProxy requestManager = (OnClickManagerProxy) serviceConnector.getManager(900);
					try {
						requestManager.delegateMustStop(pPriority, pAction);
					} catch (RemoteException re) {
						// a failed call to the service is ignored
					}
				}
            }
		};

		// Registers the callback with the same OCM mode ordinal used by prepare, isRunning and
		// stop.
		service.start(pScriptId, EQServiceMode.OCM.ordinal(), onClickCallabck);
		return null;
	}

	/**
	 * Fetch Scenario
     */
	private ScriptInfo fetchScenario(int pScriptId) throws Exception {
		return service.getScenario(pScriptId);
	}

	/**
	 * Fetch Scenarios
     */
	private ScriptInfo[] fetchScenarios() throws Exception {
		return service.getScenarios();
	}

	/**
	 * Fetch Survey
     */
	private EQSurvey fetchSurvey(int pScriptId) throws Exception {
		return service.getSurvey(pScriptId);
	}

	/**
	 * Send Survey
     */
	private Void submitSurvey(int pScriptId, EQSurvey pResultSurvey) throws Exception {
		service.sendSurvey(pScriptId, pResultSurvey);
		return null;
	}

	/**
	 * Stop Scenario
	 * @throws Exception
     */
	private Boolean requestStop(int pScriptId) throws Exception {
		return service.stop(pScriptId, EQServiceMode.OCM.ordinal());
	}

	/**
	 * Deliver delegated task
     * @throws Exception
     */
	private Void deliverDelegatedTask(int pPriority, Bundle pMessage) throws Exception {
		// Sends the priority and bundle to the service as given, without unpacking the bundle.
		service.delegatedTaskDone(pPriority, pMessage);
		return null;
	}

}
