package com.v3d.equalcore.internal.scenario.step.ftp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.configuration.model.scenario.step.FtpStepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.ftp.FtpStepDetailConfig;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.base.EQFtpKpi;
import com.v3d.equalcore.internal.kpi.enums.EQDirection;
import com.v3d.equalcore.internal.kpi.part.EQPercentile;
import com.v3d.equalcore.internal.kpi.rawdata.EQFtpRawData;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.resource.Resource;
import com.v3d.equalcore.internal.scenario.EQBaseStepExecutor;
import com.v3d.equalcore.internal.scenario.RetryPolicy;
import com.v3d.equalcore.internal.scenario.probe.StepLifecycle;

import java.util.ArrayList;

/**
 * @brief Step executor for FTP.
 */
public class FtpStepExecutor extends EQBaseStepExecutor<FtpStepConfig> implements StepLifecycle
 {

    /**
     * Handler d'envoi d'information de l'état de la tâche.
     */
    public static class FtpTaskHandler extends Handler {

        /**
         * Must be called by the transfer task to report the begining of the transfert.
         */
        public void sendStarted(EQFtpRawData rawData) {
            // The codes 100, 400 and 401 are private to this handler. The send methods and
            // handleMessage must keep them in step.
            sendMessage(this.obtainMessage(100, rawData));
        }

        /**
         * Must be called by the transfer task to report Transfert progression
         *
         * @param pwave   first progress value
         * @param txRatio second progress value
         */
        public void sendProgress(int pwave, int txRatio, EQFtpRawData rawData) {
            // pwave and txRatio travel as arg1 and arg2 and reach onProgress in that order.
            sendMessage(this.obtainMessage(400, pwave, txRatio, rawData));
        }

        /**
         * Must be called by the transfer task to report task end.
         */
        public void sendFinished() {
            sendEmptyMessage(401);
        }

        /**
         * The handler is created without a looper, so the executor must be constructed on a thread
         * that has one. Callbacks run there, not on the transfer thread. Unknown codes are
         * ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    onStarted((EQFtpRawData) msg.obj);
                    break;
                case 400:
                    onProgress(msg.arg1, msg.arg2, (EQFtpRawData) msg.obj);
                    break;
                case 401:
                    onFinished();
                    break;
            }
        }

        /**
         * Callback called when the transfer task has started.
         *
         * @param rawData
         */
        protected void onStarted(EQFtpRawData rawData) {
            // The base callbacks throw NullPointerException, so a subclass must override all
            // three.
            throw null;
        }

        /**
         * Callback Called on each progress message received by the executor.
         *
         * @param currentTimeStamp first progress value
         * @param currentWaveIndex second progress value
         */
        protected void onProgress(int currentTimeStamp, int currentWaveIndex, EQFtpRawData rawData) {
            throw null;
        }

        /**
         * Callback called when the Task has finished.
         */
        protected void onFinished() {
            throw null;
        }
    }

    /**
     * Represente le KPI.
     */
    private EQFtpKpi ftpKpi;

    /**
     * Handler to receive task-related information.
     */
    private final FtpTaskHandler taskHandler = new FtpTaskHandler() {

        @Override
        protected void onProgress(int currentTimeStamp, int currentWaveIndex, EQFtpRawData rawData) {
            onTransferProgress(currentTimeStamp, currentWaveIndex, rawData);
        }

        @Override
        protected void onStarted(EQFtpRawData rawData) {
            onTransferStarted(rawData);
        }

        @Override
        protected void onFinished() {
            // The task's end report completes the step on the handler's thread.
            pause();
        }
    };

    /**
     * The transfer Task.
     */
    private FtpTransferTask transferTask;

    /**
     * Constructor of the FTP step executor.
     *
     * @param context       Android Context.
     * @param ftpStepConfig Step configuration.
     */
    public FtpStepExecutor(@NonNull Context context, @NonNull FtpStepConfig ftpStepConfig,
                           @NonNull KpiAnonymousFilter kpiAnonymousFilter,
                           @NonNull RetryPolicy retryPolicy, @NonNull ManagerRegistry managerRegistry,
                           @NonNull KpiProviderService providerService,
                           @NonNull Looper anExecutorLooper) {
        super(context, ftpStepConfig, retryPolicy, managerRegistry, providerService, kpiAnonymousFilter, anExecutorLooper);
    }

    /****************************************************
     * STEP START / FINISH.
     ******************************************************/
    @Override
    public void startTest(@NonNull EQServiceMode scenarioType, long aStartTimeStampEpoch, int aStartTimeStampElapsed) {
        EQLog.v("V3D-EQ-FTP-SSM", "Start FTP Step");
        // ftpKpi is created here. handleScanResult skips GPS cleanup and buildKpi creates its own
        // KPI while it is still null.
        this.onStepReady();
        // Init Part
        ftpKpi = new EQFtpKpi(scenarioType);
        // Initialize Kpi Part
        EQKpiBuilder.getInstance().fillKpiWithIteration(ftpKpi, System.currentTimeMillis(), aStartTimeStampEpoch, aStartTimeStampElapsed, providerManager);

        // Get StepConfig
        FtpStepDetailConfig stepConfig = config.getDetails(this.ftpKpi.getTechnologyStart().getTechnologyBearer().getNorm());

        // Start FTP parts
        providerManager.startKpi(ftpKpi.getNetworkInfos());

        // Set part in wrapper to track if step failed
        configWrapper.applyGpsStatus(ftpKpi);

        // Start gps if enabled
        if (this.config.getGps().isEnabled()) {

            // In SSM, location goes through requestLocation. Other modes start the GPS and
            // activity providers directly.
            if(scenarioType == EQServiceMode.SSM) {
                requestLocation(ftpKpi);
            } else {
                // Start activity and location
                providerManager.startKpi(ftpKpi.getGpsInfos());
                providerManager.startKpi(ftpKpi.getActivity());
            }
        }

        // We have no step for the current Technology
        if (stepConfig == null) {
            EQLog.w("V3D-EQ-FTP-SSM", "Failed to get the step for the Ftp test");
            // No details exist for the network technology at start. The step ends with the same
            // end code createKpi uses, and no task is created.
            ftpKpi.getFtpKpiPart().setEndId(5);
            ftpKpi.getFtpKpiPart().setTerminaisonCode("No step for current network");
            // End Kpi
            EQKpiBuilder.getInstance().fillKpiEnd(ftpKpi, providerManager);
            // Complete step
            sendResultAt(createKpi(scenarioType, System.currentTimeMillis(), aStartTimeStampElapsed, "Failed to get the step for the Ftp test"), false, System.currentTimeMillis());
        } else {
            // On initialise les données du step
            EQFtpRawData rawData = new EQFtpRawData();
            rawData.setTechno(this.ftpKpi.getTechnologyStart().getTechnologyBearer().getNorm());
            // Progress is posted through the handler rather than reported directly, so it arrives
            // on the handler's looper.
            taskHandler.sendProgress(0, 100, rawData);
            ftpKpi.getFtpKpiPart().setServer(stepConfig.getUrl());
            ftpKpi.getFtpKpiPart().setTimeout(stepConfig.getTimeOut());
            ftpKpi.getFtpKpiPart().setSize(stepConfig.getSize());
            ftpKpi.getFtpKpiPart().setPercentile(new EQPercentile());
            // The direction is stored as its enum ordinal.
            ftpKpi.getFtpKpiPart().setDirection(stepConfig.getDirection().ordinal());
            try {
                // Only INCOMING and OUTGOING get a task. Any other direction throws 4000 and is
                // reported by the catch below.
                if (stepConfig.getDirection() == EQDirection.INCOMING) {
                    this.transferTask = new FtpDownloadTask(taskHandler, ftpKpi, stepConfig);
                } else if (stepConfig.getDirection() == EQDirection.OUTGOING) {
                    this.transferTask = new FtpUploadTask(taskHandler, ftpKpi, stepConfig);
                } else {
                    EQLog.w("V3D-EQ-FTP-SSM", "Failed to get Direction for the Ftp test");
                    throw new EQFunctionalException(4000, "Failed to get Direction for the Ftp test");
                }

                // The latency flag is applied only in OCM mode.
                if (scenarioType == EQServiceMode.OCM) {
                    boolean latencyEnabled = config.isLatencyEnabled();
                    transferTask.setLatencyEnabled(latencyEnabled);

                    EQLog.d("V3D-EQ-SCENARIO", "Run latency test on FTP :" + latencyEnabled);
                }

                // The transfer runs on its own thread and reports back through taskHandler. The
                // timestamp keeps thread names distinct.
                new Thread(this.transferTask,
                        "THREAD_FTPStepExecutor_StartTask_"
                                + System.currentTimeMillis()).start();
            } catch (EQFunctionalException e) {
                // Task construction failures and unknown directions end the step here with a
                // failed result.
                EQLog.d("V3D-EQ-FTP-SSM", e + "");
                sendResultAt(createKpi(EQServiceMode.SSM, System.currentTimeMillis(), aStartTimeStampElapsed, "Config Exception"), false, System.currentTimeMillis());
            }
        }
    }

    @Override
    public EQKpiBase createFailedKpi(EQServiceMode scenarioType, long aStartTimeStampEpoch, int aStartTimeStampElapsed, String cause) {
        EQLog.d("V3D-EQ-FTP-SSM", "Step failed for reason : " + cause);

        // End code 2 marks a failure; createKpi uses 5 for a cancel.
        return buildKpi(this.config, scenarioType, aStartTimeStampEpoch, aStartTimeStampElapsed, cause, 2);
    }

    /**
     * Déclaration des dépendances smartphone afin d'assurer son fonctionnement.
     */
    @Override
    @NonNull
    protected ArrayList<Resource> getResources() {
        // The step depends only on the DATA resource.
        ArrayList<Resource> resources = new ArrayList<Resource>();
        resources.add(Resource.DATA);
        return resources;
    }

    /*******************************************************************************************************
     * Stop the step if needed
     *
     * @param cause Reason of step's cancel
     *******************************************************************************************************/
    @Override
    public boolean handleScanResult(String cause) {
        EQLog.d("V3D-EQ-FTP-SSM", "stop for reason : " + cause);

        // If gps required stop it
        if (ftpKpi != null && this.config.getGps().isEnabled()) {
            // Stop activity and location
            providerManager.stopKpi(ftpKpi.getGpsInfos());
            providerManager.stopKpi(ftpKpi.getActivity());
        }


        // With no task (no step config, or a construction failure) there is nothing to abort, and
        // false is returned. GPS providers are stopped either way.
        if (transferTask != null) {
            // Cancel step via task
            transferTask.abort(cause);
        } else {
            return false;
        }

        return true;
    }

    @Override
    public void pause() {
        // Called once the task reports it has finished. ftpKpi must already exist from startTest.
        EQLog.d("V3D-EQ-FTP-SSM", "finish");
        // Need to fill ip address
        providerManager.fillKpi(ftpKpi.getIpAddressKpiPart());
        // Stop Network info
        providerManager.stopKpi(ftpKpi.getNetworkInfos());
        // End kpi
        EQKpiBuilder.getInstance().fillKpiEnd(ftpKpi, providerManager);
        // Send the kpi result
        sendResultAt(ftpKpi, this.config.getGps().isEnabled(), System.currentTimeMillis());
    }

    @Override
    public EQKpiBase createKpi(EQServiceMode scenarioType, long aStartTimeStampEpoch, int aStartTimeStampElapsed, String cause) {
        EQLog.d("V3D-EQ-FTP-SSM", "Step canceled for reason : " + cause);

        return buildKpi(this.config, scenarioType, aStartTimeStampEpoch, aStartTimeStampElapsed, cause, 5);
    }

    /**
     * Build the KPI with the given end code and cause.
     */
    private EQKpiBase buildKpi(@NonNull FtpStepConfig config, EQServiceMode scenarioType, long aStartTimeStampEpoch, int aStartTimeStampElapsed, String abortCause, int endCode) {

        // The step may fail or be cancelled before startTest created the KPI, so one is built
        // here.
        if (ftpKpi == null) {
            // Init Part
            ftpKpi = new EQFtpKpi(scenarioType);
            // Initialize Kpi Part
            EQKpiBuilder.getInstance().fillKpiWithIteration(ftpKpi, System.currentTimeMillis(), aStartTimeStampEpoch, aStartTimeStampElapsed, providerManager);
        }

        FtpStepDetailConfig ftpConfig = config.getDetails(ftpKpi.getRadioInfoStart().getTechnology().getNorm());
        // Server, timeout and size are filled only when the config has details for the current
        // technology. Direction and codes are always set.
        if (ftpConfig != null) {
            ftpKpi.getFtpKpiPart().setServer(ftpConfig.getUrl());
            ftpKpi.getFtpKpiPart().setTimeout(ftpConfig.getTimeOut());
            ftpKpi.getFtpKpiPart().setSize(ftpConfig.getSize());
        }
        ftpKpi.getFtpKpiPart().setDirection(config.getDirection().ordinal());
        // Fill end code and terminaison code
        ftpKpi.getFtpKpiPart().setEndId(endCode);
        ftpKpi.getFtpKpiPart().setTerminaisonCode(abortCause);

        EQKpiBuilder.getInstance().fillKpiEnd(ftpKpi, providerManager);
        return ftpKpi;
    }

    /**
     * Callback de mise à jour de début de tache.
     *
     * @param rawData Transfer data.
     */
    protected void onTransferStarted(EQFtpRawData rawData) {
        EQLog.d("V3D-EQ-FTP-SSM", "Transfert started");
        // Start is reported as progress (0, 200) through onStepProgress2.
        this.onStepProgress2(0, 200, rawData);
    }

    /**
     * Callback de mise à jour de progression
     *
     * @param currentTimeStamp first progress value
     * @param wave             second progress value
     */
    protected void onTransferProgress(int currentTimeStamp, int wave, EQFtpRawData rawData) {
        EQLog.v("V3D-EQ-FTP-SSM", "Ftp Task Progress");
        this.onStepProgress2(currentTimeStamp, wave, rawData);
    }

}
