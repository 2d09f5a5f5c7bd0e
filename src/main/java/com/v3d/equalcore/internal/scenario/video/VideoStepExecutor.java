package com.v3d.equalcore.internal.scenario.video;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.configuration.model.scenario.step.VideoStepConfig;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.EQRawDataBase;
import com.v3d.equalcore.internal.kpi.base.EQVideoKpi;
import com.v3d.equalcore.internal.kpi.part.EQVideoKpiPart;
import com.v3d.equalcore.internal.kpi.part.KpiPart;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.resource.Resource;
import com.v3d.equalcore.internal.scenario.EQBaseStepExecutor;
import com.v3d.equalcore.internal.scenario.RetryPolicy;
import com.v3d.equalcore.internal.scenario.StepListener;
import com.v3d.equalcore.internal.scenario.overlay.OverlayProgressHandler;
import com.v3d.equalcore.internal.scenario.overlay.OverlayServiceBinder;

import java.util.ArrayList;

/**
 * Step executor for video streaming tests
 */
public class VideoStepExecutor extends EQBaseStepExecutor<VideoStepConfig> implements OverlayProgressHandler.OverlayListener, StepListener {

    private static final String TAG = "V3D-EQ-VIDEO-SSM";

    /**
     * The permissions needed for SSM
     */
    private static final String[] overlayPermissions = new String[]{
            "android.permission.SYSTEM_ALERT_WINDOW"
    };
    private EQServiceMode serviceMode;
    // Our video KPI that will be filled
    private EQVideoKpi videoKpi;
    @Nullable
    private OverlayServiceBinder overlayService = null;
    @NonNull
    private final OverlayProgressHandler overlayCallback;

    public VideoStepExecutor(@NonNull Context context,
                             @NonNull VideoStepConfig stepConfig,
                             @NonNull KpiAnonymousFilter kpiAnonymousFilter,
                             @NonNull RetryPolicy retryPolicy,
                             @NonNull ManagerRegistry managerRegistry,
                             @NonNull KpiProviderService providerService,
                             @NonNull Looper looper) {
        super(context, stepConfig, retryPolicy, managerRegistry, providerService, kpiAnonymousFilter, looper);

        // Overlay progress is delivered on the looper of this executor.
        overlayCallback = new OverlayProgressHandler(this, looper);
    }

    /**
     * Unbind from the overlay service if it was bound
     */
    private void registerIpListener() {
        // This can be called whether or not binding happened. The field keeps the binder after
        // unbinding.
        if(overlayService != null){
            overlayService.unbindFromService();
        }
    }

    @Override
    public void startTest(@NonNull EQServiceMode mode, long startTime, int simSlot) {

        EQLog.i(TAG, "Start video : " + mode);
        // handleScanResult and the SSM failure paths read this mode later, so it must be set
        // before the switch below.
        serviceMode = mode;
        // Create a clean video KPI
        videoKpi = new EQVideoKpi(mode);

        // Use builder to fill default information
        EQKpiBuilder.getInstance().fillKpiWithIteration(videoKpi, System.currentTimeMillis(), startTime, simSlot, providerManager);

        // Fill kpi for build data
        configWrapper.applyGpsStatus(videoKpi);

        // Is GPS enabled
        if (config.getGps().isEnabled()) {
            // In SSM mode the location is requested, otherwise the providers are bound locally
            EQLog.i(TAG, "Start GPS");
            if (mode == EQServiceMode.SSM) {
                requestLocation(videoKpi);
            } else {
                // bind locally
                providerManager.startKpi(videoKpi.getGpsInfos());
                providerManager.startKpi(videoKpi.getActivity());
            }
        }
        //Start network module listening
        providerManager.startKpi(videoKpi.getNetworkInfos());

        // The step is reported ready before the mode-specific work starts.
        onStepReady();
        switch (mode) {
            case OCM:
                forwardConfig(EQService.VIDEO_STREAMING.ordinal(), config);
                break;
            case SSM:
                startSsmVideo(simSlot);
                break;
            default:
                break;
        }
    }

    /**
     * Create a failed KPI for this step
     */
    @Override
    public EQKpiBase createFailedKpi(EQServiceMode mode, long startTime, int simSlot, String error) {
        EQLog.v(TAG, "Failed video : " + mode);
        // Status 2 is stored as the end id of the part, while the cancel path uses 5.
        return buildVideoKpi(mode, config, startTime, simSlot, error, 2);
    }

    @Override
    @NonNull
    protected ArrayList<Resource> getResources() {

        ArrayList<Resource> array = new ArrayList<>();
        array.add(Resource.DATA);
        return array;
    }


    @Override
    public int getTimeout() {
        // The configured value is scaled by 1000, e.g. 30 gives 30000.
        return config.getTimeOut() * 1000;
    }


    @Override
    public void onFinish(@NonNull KpiPart part) {
        // The overlay is unbound before the KPI is completed and sent.
        registerIpListener();
        // startTest must have run first, because videoKpi is created there.
        videoKpi.setVideoKpiPart((EQVideoKpiPart) part);

        // Complete the KPI with end information
        EQKpiBuilder.getInstance().fillKpiEnd(videoKpi, providerManager);

        if (config.getGps().isEnabled()) {
            providerManager.stopKpi(videoKpi.getGpsInfos());
            providerManager.stopKpi(videoKpi.getActivity());
        }
        // Release network module
        providerManager.stopKpi(videoKpi.getNetworkInfos());

        // Complete the IP address part
        providerManager.fillKpi(videoKpi.getIpAddressKpiPart());

        sendResultAt(videoKpi, config.getGps().isEnabled(), System.currentTimeMillis());
    }

    /**
     * Forward step progress to the base executor
     */
    @Override
    public void onStepProgress(int stepId, int count, @NonNull EQRawDataBase rawData) {
        onStepProgress2(stepId, count, rawData);
    }

    @Override
    public boolean handleScanResult(String result) {

        EQLog.i(TAG, "Stop video SSM");
        if (serviceMode == EQServiceMode.OCM) {
            // In OCM the scan goes to the forwarded service. In SSM the overlay is unbound and
            // false is returned.
            return forwardScan(EQService.VIDEO_STREAMING.ordinal(), result);
        } else {
            // SSM mode
            registerIpListener();
            return false;
        }
    }


    @Override
    public EQKpiBase createKpi(EQServiceMode mode, long startTime, int simSlot, String error) {
        EQLog.v(TAG, "cancel video : " + mode + " for reason " + error);
        return buildVideoKpi(mode, config, startTime, simSlot, error, 5);
    }

    @Override
    public void onStepProgress2(int stepId, int count, EQRawDataBase rawData) {
        super.onStepProgress2(stepId, count, rawData);
    }

    @Override
    public void onResult(EQKpiInterface kpi) {
        EQVideoKpiPart video = (EQVideoKpiPart) kpi;
        // A null result reuses the part of the current KPI and marks it with status 5, as a cancel
        // would.
        if (video == null) {
            // No result: fill the part as cancelled
            video = videoKpi.getVideoKpiPart();
            fillVideoKpiPart(video, config, 5, "Delegate task failure");
        }
        onFinish(video);
    }

    private EQKpiBase buildVideoKpi(EQServiceMode mode, VideoStepConfig videoConfig, long startTime, int simSlot, String error, int status) {
        // This replaces the current videoKpi field, so a KPI started by startTest is no longer
        // referenced here. Neither fillKpi nor any listener is applied to it.
        videoKpi = new EQVideoKpi(mode);
        EQKpiBuilder.getInstance().fillKpiWithIteration(videoKpi, System.currentTimeMillis(), startTime, simSlot, providerManager);
        fillVideoKpiPart(videoKpi.getVideoKpiPart(), videoConfig, status, error);
        EQKpiBuilder.getInstance().fillKpiEnd(videoKpi, providerManager);
        return videoKpi;
    }

    private void fillVideoKpiPart(EQVideoKpiPart video, VideoStepConfig videoConfig, int status, String error) {
        video.setVideoId(videoConfig.getVideoId());
        video.setEndId(status);
        video.setTerminaisonCode(error);
    }

    private void startSsmVideo(final int simSlot) {
        // Settings.canDrawOverlays exists only from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // We have to check the SYSTEM_ALERT permission is granted
            if (Settings.canDrawOverlays(getContext())) {
                // Create the binder to the OverlayService
                overlayService = new OverlayServiceBinder(getContext(), overlayCallback, config);

                // Is the service bound successfully
                if(overlayService.bindToService(EQService.VIDEO_STREAMING)) {
                    // Bound, nothing more to do here
                    return;
                } else {
                    // The service has not been bound, send a cancelled KPI
                    cancelSsmVideo("System service didn't start.");
                }
            } else {
                // SYSTEM_ALERT permission missing: unbind and send a cancelled KPI
                registerIpListener();
                // Each failure path ends the KPI started by startTest with status 5 at once.
                cancelSsmVideo("SYSTEM_ALERT_WINDOW permission is not granted.");
            }
        } else {
            // SSM video is not available below API 23: unbind and send a cancelled KPI
            registerIpListener();
            cancelSsmVideo("SSM Video don't work on below API 23");
        }
    }

    /**
     * Ends the KPI started by startTest through onFinish, which stops its network info and its GPS
     * (the SSM location request) before sending it.
     */
    private void cancelSsmVideo(String error) {
        fillVideoKpiPart(videoKpi.getVideoKpiPart(), config, 5, error);
        onFinish(videoKpi.getVideoKpiPart());
    }

    @Override
    protected String[] getPermissions(@NonNull EQServiceMode mode) {
        // Specific SSM Video permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mode == EQServiceMode.SSM) {
            return overlayPermissions;
        }
        return super.getPermissions(mode);
    }
}
