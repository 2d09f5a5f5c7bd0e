/*
 * Runs one outgoing-mail step of a scenario. startTest builds an EQMailKpi, starts the location,
 * activity and network providers it needs, and hands the KPI to a MailTask that sends the mail on
 * a new thread. The task fills the KPI and then calls requestPause on the PauseHandler built here
 * around this executor and the step looper. pause closes the KPI and sends the result.
 * handleScanResult stops the providers and aborts a running task, while createKpi builds a
 * ready-made killed KPI without sending anything.
 */
package com.v3d.equalcore.internal.scenario.probe.mail;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.configuration.model.scenario.step.MailStepConfig;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.base.EQMailKpi;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.resource.Resource;
import com.v3d.equalcore.internal.scenario.EQBaseStepExecutor;
import com.v3d.equalcore.internal.scenario.RetryPolicy;
import com.v3d.equalcore.internal.scenario.probe.PauseHandler;
import com.v3d.equalcore.internal.scenario.probe.StepLifecycle;

import java.util.ArrayList;

public class MailStepExecutor extends EQBaseStepExecutor<MailStepConfig> implements StepLifecycle {

    /**
     * Stays null until startTest runs; handleScanResult checks this before aborting.
     */
    private MailTask mailTask;
    /**
     * Shared with mailTask, which writes results into it from its own thread; createKpi replaces
     * it with a new killed KPI.
     */
    private EQMailKpi mailKpi;

    @NonNull
    private final PauseHandler handler;

    public MailStepExecutor(
            @NonNull Context context,
            @NonNull MailStepConfig stepConfig,
            @NonNull KpiAnonymousFilter anonymizer,
            @NonNull RetryPolicy retryPolicy,
            @NonNull ManagerRegistry providerManager,
            @NonNull KpiProviderService oldKpiProviderManager,
            @NonNull Looper looper) {

        super(context, stepConfig, retryPolicy, providerManager, oldKpiProviderManager, anonymizer, looper);
        // Passed to MailTask, whose finishTest calls requestPause on it once the KPI is complete.
        handler = new PauseHandler(this, looper);
    }

    @Override
    public void startTest(@NonNull EQServiceMode smsMode, long globalSessionID, int globalTries) {
        EQLog.i("V3D-EQ-MAIL-SSM", "Start step mail");

        // Initialize mail Kpi and type
        mailKpi = new EQMailKpi(EQServiceMode.SSM);
        configWrapper.applyGpsStatus(mailKpi);

        // Initialize mail Kpi
        EQKpiBuilder.getInstance().fillKpiWithIteration(mailKpi, System.currentTimeMillis(), globalSessionID, globalTries, providerManager);

        // GPS
        if (config.getGps().isEnabled()) {
            // In SSM mode the location comes from requestLocation; otherwise the GPS and activity
            // providers are started here and must be stopped later, as handleScanResult does.
            if (smsMode == EQServiceMode.SSM)
                requestLocation(mailKpi);
            else {
                providerManager.startKpi(mailKpi.getGpsInfos());
				providerManager.startKpi(mailKpi.getActivity());
            }
        }

        // Cell/WiFi
        providerManager.startKpi(mailKpi.getNetworkInfos());

        // Initialize send Email task
        mailTask = new MailTask(getContext(), handler, mailKpi, config, providerManager);

        // Start send email in background
        new Thread(mailTask, "THREAD_MailStepExecutor_StartTask_" + System.currentTimeMillis()).start();
    }

    @Override
    public boolean handleScanResult(String reason) {
        if (mailKpi != null) {
            // If GPS is enabled
            if (config.getGps().isEnabled()) {
                providerManager.stopKpi(mailKpi.getGpsInfos());
				providerManager.stopKpi(mailKpi.getActivity());
			}

            // Stop the cell/wifi activation measuring
            providerManager.stopKpi(mailKpi.getNetworkInfos());
        }

        if (mailTask != null) {
            // Code 2 is not the timeout code 1, so the task marks itself aborted and reports end
            // id 5 when its thread finishes. Returns true only if a task was started.
            mailTask.abort(2, reason);
            return true;
        }
        return false;
    }

    @NonNull
    @Override
    protected ArrayList<Resource> getResources() {
        ArrayList<Resource> resources = new ArrayList<>();
        resources.add(Resource.DATA);
        return resources;
    }

    @Override
    public void pause() {
        // Reached after the task has finished: closes the KPI, stops network measurement and sends
        // the result, passing whether GPS was enabled for this step.
        EQKpiBuilder.getInstance().fillKpiEnd(mailKpi, providerManager);
        providerManager.stopKpi(mailKpi.getNetworkInfos());
        sendResultAt(mailKpi, config.getGps().isEnabled(), System.currentTimeMillis());

        EQLog.i("V3D-EQ-SCENARIO", "Mail step finished");
    }

    @Override
    public EQKpiBase createKpi(EQServiceMode locationMode, long startTime, int globalSessionID, String errorCode) {
        EQLog.v("V3D-EQ-MAIL-SSM", "cancel");

        // Initialize an error KPI
        mailKpi = new EQMailKpi(EQServiceMode.SSM);
        // Builds a KPI for a step that never ran: it is filled and closed at once, carries end id
        // 5 and the given error code, and no MailTask is started.
        EQKpiBuilder.getInstance().fillKpiWithIteration(mailKpi, System.currentTimeMillis(), startTime, globalSessionID, providerManager);

        EQKpiBuilder.getInstance().fillKpiEnd(mailKpi, providerManager);

        mailKpi.getMailKpiPart().setEndId(5); // 5 = user killed
        mailKpi.getMailKpiPart().setTerminaisonCode(errorCode);
        return mailKpi;
    }

    @Override
    public EQKpiBase createFailedKpi(EQServiceMode locationMode, long startTime, int globalSessionID, String errorCode) {
        return null;
    }

}
