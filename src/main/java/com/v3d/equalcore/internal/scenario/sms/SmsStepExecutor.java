/*
 * Runs an SMS test step: after checking three SMS permissions it builds an outgoing SMS KPI and
 * hands it, with the step config, to an SmsSendTask on a thread of its own. The listener carries
 * the task's progress back: the send start marks the step ready, and each result is reported with
 * the current time. Without the permissions, a KPI with code "denied permission" is built by
 * createKpi and reported at once, and no task is created.
 */
package com.v3d.equalcore.internal.scenario.sms;

import android.Manifest;
import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.configuration.model.scenario.step.SmsStepConfig;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.base.EQSmsKpi;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.resource.Resource;
import com.v3d.equalcore.internal.scenario.EQBaseStepExecutor;
import com.v3d.equalcore.internal.scenario.RetryPolicy;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.util.ArrayList;

public class SmsStepExecutor extends EQBaseStepExecutor<SmsStepConfig> {

	private static final String TAG = "V3D-EQ-SMS-SSM";
	/**
	 * The same array is used for the check in startTest and as the value of getPermissions, so the
	 * two always agree.
	 */
	private static final String[] REQUIRED_PERMISSIONS = new String[] {Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS};

	@Nullable
	private SmsSendTask sendTask;
	@Nullable
	private EQSmsKpi sentKpi;
	@NonNull
	private final PermissionChecker permissionChecker;

	@NonNull
	private final SmsListener listener = new SmsListener() {

		@Override
		public void onSendStarted() {
			// The task calls this just before handing the parts to SmsManager, so the step is
			// ready before any send result arrives.
			onStepReady();
		}

		@Override
		public void onResultWithoutGps(EQSmsKpi sendEvent) {
			sendResultAt(sendEvent, false, System.currentTimeMillis());
		}

		@Override
		public void onResult(EQSmsKpi kpi) {
			// The GPS flag is read from the config when the result arrives, unlike
			// onResultWithoutGps, which always reports without GPS.
			sendResultAt(kpi, config.getGps().isEnabled(), System.currentTimeMillis());
		}
	};
	
    /**
     * Constructor
     * @param context 			application context
     * @param config			config to use
     * @param kpiAnonymousFilter 	handle anonymous data
     * @param retryPolicy 		handle retry policy
     * @param registry 			manager registry
     * @param providerManager 	provider manager
     * @param looper			looper of the executor
	 * @param permissionChecker	check permission before execution
     */
	public SmsStepExecutor(@NonNull Context context, @NonNull SmsStepConfig config, @NonNull KpiAnonymousFilter kpiAnonymousFilter,
						   @NonNull RetryPolicy retryPolicy, @NonNull ManagerRegistry registry, @NonNull KpiProviderService providerManager,
						   @NonNull Looper looper, @NonNull PermissionChecker permissionChecker) {
		super(context, config, retryPolicy, registry, providerManager, kpiAnonymousFilter, looper);
		this.permissionChecker = permissionChecker;
	}

	@NonNull
	@Override
	protected ArrayList<Resource> getResources() {
		ArrayList<Resource> needed = new ArrayList<>();
		needed.add(Resource.RADIO);
		return needed;
	}

	@Override
	public boolean handleScanResult(String terminaisonCode) {
		EQLog.i(TAG, "Stop SMS SSM");
		// Returns false before startTest or after a permission refusal, as no task exists then;
		// otherwise stop releases the receivers, timeout and log reader and always returns true.
		return sendTask != null && sendTask.stop(terminaisonCode);
	}

	@Override
	public void startTest(@NonNull EQServiceMode mode, long startedAtMs, int sim) {
		EQLog.i(TAG, "Start SMS SSM");
		long now = System.currentTimeMillis();

		if (permissionChecker.hasPermissions(REQUIRED_PERMISSIONS)) {
			sentKpi = new EQSmsKpi(EQServiceMode.SSM);
			configWrapper.applyGpsStatus(sentKpi);

			if (config.getGps().isEnabled()) {
				requestLocation(sentKpi);
			}

			sentKpi.getSmsKpiPart().setDirection(2);
			// The number is kept only while executed is false; otherwise the field is set to null.
			sentKpi.getSmsKpiPart().setPhoneNumber(!executed ? config.getNumber() : null);
			// The task's constructor registers its receivers and log listeners right away, so they
			// are in place before the thread starts the log reader and sends.
			sendTask = new SmsSendTask(getContext(), providerManager, listener, config, sentKpi, simProvider, startedAtMs, sim);

			Thread thread = new Thread(sendTask, "THREAD_SMSStepExecutor_StartTask_" + now);
			thread.start();
		} else {
			EQLog.w(TAG, "Permission denied");

			EQKpiBase result = createKpi(mode, startedAtMs, sim, "denied permission");
			// Reported without GPS, since no location was requested on this path.
			sendResultAt(result, false, now);
		}
	}

	@Override
	public EQKpiBase createKpi(EQServiceMode eqServiceMode, long startedAtMs, int sim, String terminaisonCode) {
		EQLog.i(TAG, "Cancel SMS SSM");
		EQSmsKpi kpi = new EQSmsKpi(EQServiceMode.SSM);
		// The current time is passed with startedAtMs and the SIM index, then the end parts are
		// filled straight away as no test runs.
		EQKpiBuilder.getInstance().fillKpiWithIteration(kpi, System.currentTimeMillis(), startedAtMs, sim, providerManager);
		EQKpiBuilder.getInstance().fillKpiEnd(kpi, providerManager);

		kpi.getSmsKpiPart().setDirection(2);
        kpi.getSmsKpiPart().setEndId(5);
        kpi.getSmsKpiPart().setTerminaisonCode(terminaisonCode);
        kpi.getSmsKpiPart().setPhoneNumber(!executed ? config.getNumber() : null);

		return kpi;
	}

	@Override
	protected String[] getPermissions(@NonNull EQServiceMode mode) {
		return REQUIRED_PERMISSIONS;
	}

	@Override
	public EQKpiBase createFailedKpi(EQServiceMode eqServiceMode, long startedAtMs, int sim, String terminaisonCode) {
		return null;
	}
}
