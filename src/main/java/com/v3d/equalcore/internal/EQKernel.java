/*
 * Runs the full-mode kernel lifecycle on top of Kernel. initKernel may show the foreground
 * notification, and onReleaseRequested performs the actual start through initLimitedMode.
 * onKpiStarted and onKpiStopped tear the kernel down again. Starting registers a survey receiver,
 * an SMS receiver and a power-off KPI listener. Those three live in fields that runInitialization
 * later unregisters and clears, so stop paths must run before a new start. acceptCgu loads the
 * licence through the kernel core's network state.
 */
package com.v3d.equalcore.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQCoreLifecycleCallbacks;
import com.v3d.equalcore.external.bootstrap.foreground.EQForegroundService;
import com.v3d.equalcore.inpc.server.BroadcastSender;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.config.settings.UserPreferences;
import com.v3d.equalcore.internal.enums.EQBootFlag;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.kernel.KernelMode;
import com.v3d.equalcore.internal.kernel.core.Kernel;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.kpisend.KpiDispatcher;
import com.v3d.equalcore.internal.kpisend.envelope.ResultEnvelope;
import com.v3d.equalcore.internal.license.LicenseCallback;
import com.v3d.equalcore.internal.licence.LicenseProvider;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderCallback;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;
import com.v3d.equalcore.internal.survey.EQSurveyFactory;
import com.v3d.equalcore.internal.survey.EQSurveyInfo;
import com.v3d.equalcore.internal.utils.safemode.SafeModeManager;
import com.v3d.equalcore.internal.utils.safemode.SafeModeState;
import com.v3d.equalcore.internal.utils.sms.EQTechnicalSmsReceiver;

import java.util.HashSet;

public class EQKernel  extends Kernel {

    /**
     * Receiver of surveys informations
     */
    private BroadcastReceiver surveyReceiver;

    /**
     * Registered with the provider manager by initializeInternal2 and handed to notifyProviders by
     * runInitialization; null before the first start and after that call clears it.
     */
    private KpiProviderCallback kpiListener;

    /**
     * Receiver for debug sms
     */
    private EQTechnicalSmsReceiver smsReceiver;

    public EQKernel(@NonNull Context pContext,
                    @NonNull SafeModeManager pSafeModeManager,
                    @NonNull DefaultConfig pDefaultConfig) {

        // Always built in KernelMode.FULL, with a BroadcastSender made from the same default
        // config; EQKernelApi casts the registry's FULL kernel to this class.
        super(pContext, pDefaultConfig, pSafeModeManager, new BroadcastSender(pDefaultConfig),  KernelMode.FULL);

    }

    @Override
    public synchronized void initKernel() {

        Context context = getApplicationContext();

        // The notification starts only when a stored licence has a DQA id and the user preference
        // allows data collection; super.initKernel runs in every case.
        LicenseProvider licenceProvider = new LicenseProvider(context, customerConfig);

        boolean dataCollectEnable = new UserPreferences(this).isDataCollectEnabled();

        EQLog.i("OREO", "Kernel init, will display foreground Notification ? " + dataCollectEnable);
        //Start Foreground notification service
        if (licenceProvider.loadLicense().getDqaId() != null) {
            if(dataCollectEnable) {
                startForegroundNotification(context);
            }
        }

        super.initKernel();
    }

    @Override
    public synchronized void onReleaseRequested() {

        // Both this and initKernel are synchronized on the instance, so a start cannot interleave
        // with initialisation.
        EQLog.benchmark("EQKernel::startInternal",
                this::initLimitedMode
        );

    }

    @Nullable
    public ManagerRegistry hasRequiredPermissions() {
        // Returns the kernel core as a ManagerRegistry, or null before it exists;
        // EQKernelApi.getManager resolves every manager through this call.
        return kernelCore;
    }

    /**
     * Does nothing unless the core exists and its network state is active. Safe mode puts the
     * aggregator in safe mode, removes the notification and reports onStartedSafeMode. Otherwise
     * it injects configuration, shows or hides the notification per the report-data setting, sends
     * a KERNEL_START boot KPI, starts services and registers the hooks before reporting onStarted.
     * Both branches set status 40. Always returns null so it fits EQLog.benchmark.
     */
    private Object initLimitedMode(){
        if(kernelCore != null && kernelCore.getNetworkState().isActive()){
            Context context = getApplicationContext();

            if(safeModeManager.getState().equals(SafeModeState.SAFE_MODE)) {
                EQLog.i("V3D-EQ-KERNEL", "Safe mode enabled");

                //Stop Injection
                if (dataAggregator != null && kernelObserver != null) {
                    dataAggregator.startSafeMode(kernelObserver.getConfig());
                }

                stopForegroundNotification(context);

                setStatus(40);

                if (lifecycleCallbacks != null) {
                    lifecycleCallbacks.onStartedSafeMode();
                }

            }else{
                EQLog.i("V3D-EQ-KERNEL", "Normal mode enabled");


                //start Injection to data observer
                if (dataAggregator != null && kernelObserver != null) {
                    dataAggregator.injectConfiguration(kernelObserver.getConfig());
                }

                checkApplicationVersion2();


                //Start Foreground notification service
                if (kernelObserver.getConfigurationManager().isReportDataEnabled()) {
                    startForegroundNotification(context);
                }else{
                    stopForegroundNotification(context);
                }

                Bundle bundle = new Bundle();
                // Every boot KPI this class dispatches carries isResult false, for start, stop and
                // power-off alike.
                bundle.putSerializable("isResult", false);

                // createBootKpi returns null when no campaign config is held or its sampling
                // criteria rule the flag out; the envelope is built either way.
                KpiDispatcher.finalizeTask(new ResultEnvelope(EQKpiBuilder.getInstance().createBootKpi(EQBootFlag.KERNEL_START, kernelCore.getProviderManager()), bundle), kernelCore);


                //Start details services
                kernelCore.startServices();

                //Initialize internal features (surveys, etc ..)
                initializeInternal2();

                setStatus(40);

                if (lifecycleCallbacks != null) {
                    lifecycleCallbacks.onStarted();
                }

            }

        }

        return null;

    }

    /**
     * Must follow a runInitialization call when run again, because the fields are overwritten
     * without unregistering what they held.
     */
    private void initializeInternal2() {

        EQLog.i("V3D-EQ-KERNEL", "registerReceivers");


        surveyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                EQLog.i("V3D-EQ-KERNEL", "Receive Broadcast for Survey Answers");
                if (EQSurveyFactory.getSurveySlmBroadcastName().equals(intent.getAction())) {
                    final EQSurveyInfo surveyInfo = EQSurveyFactory.getSurveyInfoFromIntent(intent);
                    // A null survey info, or a kernel core cleared by a stop, only logs a warning;
                    // otherwise the survey populates a KPI through the core.
                    if (surveyInfo != null && kernelCore != null) {
                        surveyInfo.populateKpi(kernelCore);
                    } else {
                        EQLog.w("V3D-EQ-KERNEL", "Try to save Kpi without Informations");
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter(EQSurveyFactory.getSurveySlmBroadcastName());
        // From Android 13 the receiver is registered as not exported, so only broadcasts from this
        // app reach it; older versions lack the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getApplicationContext().registerReceiver(surveyReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getApplicationContext().registerReceiver(surveyReceiver, filter);
        }


        smsReceiver = new EQTechnicalSmsReceiver();

        getApplicationContext().registerReceiver(smsReceiver,
                new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));

        // Subscribes only to DEVICE_POWER_OFF. On that event it sends a POWER_OFF boot KPI, then
        // stops the core services directly. This bypasses requestStop, so receivers and status
        // stay as they are.
        kpiListener = new KpiProviderCallback() {

            @Override
            public String getIdentifier() {
                return "KERNEL";
            }

            @NonNull
            @Override
            public HashSet<EQKpiEvents> getEvents() {
                HashSet<EQKpiEvents> events = new HashSet<>(1);

                events.add(EQKpiEvents.DEVICE_POWER_OFF);

                return events;
            }

            @Override
            public void onKpiEvent(EQKpiEvents pEvent, long pTimestamp, boolean pIsStart, EQKpiEventInterface pInterface, EQSnapshotKpi pSnapshot) {
                if(pEvent == EQKpiEvents.DEVICE_POWER_OFF && kernelCore != null) {
                    //Stop Kernel
                    Bundle bundle = new Bundle();

                    bundle.putSerializable("isResult", false);

                    KpiDispatcher.finalizeTask(new ResultEnvelope(EQKpiBuilder.getInstance().createBootKpi(EQBootFlag.POWER_OFF, kernelCore.getProviderManager()), bundle), kernelCore);

                    kernelCore.stopServices(pEvent);
                }
            }
        };
        // Without a core the listener is kept in the field but never attached.
        if(kernelCore != null)
            kernelCore.getProviderManager().updateProviders(kpiListener);
    }



    /**
     * A null argument is ignored, so earlier callbacks remain; this method cannot clear them.
     */
    void setLifecycleCallbacks(@Nullable EQCoreLifecycleCallbacks lifecycleCallbacks) {
        if (lifecycleCallbacks != null) {
            this.lifecycleCallbacks = lifecycleCallbacks;
        }
    }


    /**
     * Undoes initializeInternal2 and nulls each field, so a second call does nothing. The listener
     * is kept when the core is null.
     */
    private void runInitialization() {
        if (surveyReceiver != null) {
            getApplicationContext().unregisterReceiver(surveyReceiver);
            surveyReceiver = null;
        }

        if (smsReceiver != null) {
            getApplicationContext().unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }

        if(kpiListener != null && kernelCore != null) {
            kernelCore.getProviderManager().notifyProviders(kpiListener);
            kpiListener = null;
        }
    }

    /**
     * Full stop. Clears the aggregator and observer tasks, removes the hooks and stops services.
     * It then sends a KERNEL_STOP boot KPI built from the same provider manager, sets status 20,
     * reports onStopped and removes the notification. Always returns null for EQLog.benchmark.
     */
    private Object requestStop(@NonNull EQKpiEvents pEvent) {

        // Clear task for data aggregator
        if (dataAggregator != null) {
            dataAggregator.clearAll();
        }

        kernelObserver.stopTasks();

        runInitialization();


        if (kernelCore != null) {
            //Stop details services
            kernelCore.stopServices(pEvent);

            Bundle bundle = new Bundle();

            bundle.putSerializable("isResult", false);

            KpiDispatcher.finalizeTask(new ResultEnvelope(EQKpiBuilder.getInstance().createBootKpi(EQBootFlag.KERNEL_STOP, kernelCore.getProviderManager()), bundle), kernelCore);
        }

        setStatus(20);

        if(lifecycleCallbacks != null) {
            lifecycleCallbacks.onStopped(1);
        }

        // Stop the service foreground if applicable.
        stopForegroundNotification(getApplicationContext());

        return null;

    }

    /**
     * Lighter stop: removes the notification first and tears down tasks, hooks and services, but
     * sends no boot KPI, keeps the status and calls no lifecycle callback.
     */
    @Override
    protected void onKpiStopped(@NonNull EQKpiEvents pEvent) {
        //Stop the service foreground if applicable.
        stopForegroundNotification(getApplicationContext());

        // Clear task for data aggregator
        if(dataAggregator != null) {
            dataAggregator.clearAll();
        }

        if(kernelObserver != null ){
            kernelObserver.stopTasks();
        }

        runInitialization();

        if(kernelCore != null )
            kernelCore.stopServices(pEvent);
    }

    @Override
    public void onKpiStarted(final EQKpiEvents pEvent){
        EQLog.benchmark("EQKernel::stopInternal " + pEvent,
                () -> this.requestStop(pEvent)
        );
    }



    @Override
    public void restart() {
        // Stopping first unregisters the receivers and listener, so the start that follows can
        // register fresh ones.
        onKpiStarted(EQKpiEvents.DQA_STOPPED_OR_KILLED);

        start();
    }

    /**
     * Always answers through pCallback. It answers immediately when the licence is active, with a
     * functional error when the config folder is empty, and otherwise through loadLicense.
     */
    public void acceptCgu(String pDqaId, LicenseCallback pCallback){


        /*
         * Check if dqa is already activated.
         * If so, we can callback immediately and return
         */
        if((kernelCore != null && kernelCore.getNetworkState().getConfiguration().isLicenseActive())){
            pCallback.onDqaIdAccepted();
            return;
        }

        EQLog.v("V3D-EQ-KERNEL","acceptCGU(pAnonymousMode: "+ customerConfig.isAnonymous()+ ")");

        //test for configuration folder
        if(customerConfig.getFolder().isEmpty()){
            EQFunctionalException exception = new EQFunctionalException(17000,
                    "Missing equalone_config configuration file, " +
                            "see the documentation to implement it");

            pCallback.onFunctionalError(exception);

        }
        else {

            //synchronizing "Collect Flag" with "dataCollect flag already registered"
            boolean isDataCollectActive;
            // A stored preference wins over the customer default. Writing the result back means
            // later calls find a stored value. Example: with no stored value and getDataCollect
            // true, report data becomes enabled and stays so next time.
            if(getAgentManager().hasDataCollectPreference())
                isDataCollectActive = getAgentManager().isReportDataEnabled();
            else
                isDataCollectActive = customerConfig.getDataCollect();
            getAgentManager().setReportDataEnabled(isDataCollectActive);

            KpiProviderService providerService = kernelCore.getProviderManager();

            //Load license on device
            kernelCore
                    .getNetworkState()
                    .loadLicense(providerService, pCallback, customerConfig.getFolder(), pDqaId, -1, customerConfig.isAnonymous());

        }

    }

    /**
     * Uses startService below Android 8 or when no notification is set. Uses
     * startForegroundService on Android 8.x, or later when FOREGROUND_SERVICE is granted. Falls
     * back to startService otherwise. Exceptions are logged and swallowed, so callers never see a
     * failure.
     */
    private void startForegroundNotification(@NonNull Context context){
        try{

            Intent serviceIntent = new Intent(context, EQForegroundService.class);
            serviceIntent.putExtra("EXTRA_FOREGROUND_NOTIFICATION", notification);

            if((Build.VERSION.SDK_INT < Build.VERSION_CODES.O) || notification == null){
                context.startService(serviceIntent);
            }else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P || storageManager.isGranted("android.permission.FOREGROUND_SERVICE")) {

                context.startForegroundService(serviceIntent);

            }else{
                context.startService(serviceIntent);
            }

        }catch (Exception ex){
            EQLog.w("V3D-EQ-KERNEL", "Failed to start service " + ex);
        }

    }

    /**
     * stopService returns false when the service is not running, which lets every stop path call
     * this unconditionally.
     */
    private void stopForegroundNotification(@NonNull Context context) {
        context.stopService(new Intent(context, EQForegroundService.class));
    }

}
