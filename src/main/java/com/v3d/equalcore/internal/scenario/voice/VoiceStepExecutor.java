/*
 * Runs one voice call test step. startTest checks configuration, permissions and phone type, and
 * on a failed check sends a KPI from createKpi carrying the error text and returns. Otherwise it
 * builds an EQVoiceKpi, starts network collection (and location when GPS is enabled) and starts a
 * VoiceTask that reports back through the callback handler. The callback turns state and duration
 * events into progress updates. On finish or abort it stops collection and either saves the KPI
 * directly or, with GPS enabled, hands it to notifyListener after location handling.
 */
package com.v3d.equalcore.internal.scenario.voice;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.location.LocationInformation;
import com.v3d.android.library.location.client.LocationRequest;
import com.v3d.android.library.location.gls.activity.ActivityInformation;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.configuration.model.scenario.step.VoiceStepConfig;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.base.EQVoiceKpi;
import com.v3d.equalcore.internal.kpi.part.EQActivityKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;
import com.v3d.equalcore.internal.kpi.rawdata.VoiceCallRawData;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.mapping.location.GpsRequestHelper;
import com.v3d.equalcore.internal.resource.Resource;
import com.v3d.equalcore.internal.scenario.EQBaseStepExecutor;
import com.v3d.equalcore.internal.scenario.RetryPolicy;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.util.ArrayList;

public class VoiceStepExecutor extends EQBaseStepExecutor<VoiceStepConfig> {
    /**
     * Static, so all instances share it; each constructor overwrites it, so the set returned by
     * getPermissions and checked in startTest follows the SDK check made there.
     */
    private static String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.PROCESS_OUTGOING_CALLS
    };
    /**
     * Stays null until startTest gets past all its checks; handleScanResult uses that to tell
     * whether a call was started.
     */
    private VoiceTask voiceCallThread;

    @NonNull
    private final PermissionChecker permissionChecker;

    public VoiceStepExecutor(@NonNull Context context, @NonNull VoiceStepConfig config, @NonNull KpiAnonymousFilter kpiAnonymousFilter,
                             @NonNull RetryPolicy retryPolicy, @NonNull ManagerRegistry managerRegistry, @NonNull KpiProviderService providerService,
                             @NonNull Looper looper, @NonNull PermissionChecker permissionChecker) {
        super(context, config, retryPolicy, managerRegistry, providerService, kpiAnonymousFilter, looper);
        this.permissionChecker = permissionChecker;

        // From Android P (API 28) on, ANSWER_PHONE_CALLS is required too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PERMISSIONS = new String[]{Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS};
        } else {
            PERMISSIONS = new String[]{Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_PHONE_STATE};
        }
    }

    /**
     * Returns null when no telephony service is available, which startTest treats the same as an
     * unsupported phone type.
     */
    @Nullable
    private Integer getPhoneType() {
        TelephonyManager tm = (TelephonyManager) getContext().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null ? tm.getPhoneType() : null;
    }

    /**
     * The step only claims the radio resource.
     */
    @NonNull
    @Override
    protected ArrayList<Resource> getResources() {
        ArrayList<Resource> res = new ArrayList<>();
        res.add(Resource.RADIO);
        return res;
    }

    /**
     * Forwards the scan result text to the running task to abort its call; returns false when no
     * call has been started yet.
     */
    @Override
    public boolean handleScanResult(String result) {
        if (voiceCallThread != null) {
            voiceCallThread.abortCall(result);
            return true;
        }
        return false;
    }

    @Override
    public void startTest(@NonNull final EQServiceMode mode, long notifyId, int eventId) {
        EQLog.i("V3D-EQ-VOICE-SSM", "Start " + mode + " Voice Step");

        // Checks run in order (SLM enabled, permissions, phone type), and the first failure stops
        // the step before any collection or task is started.
        if (!config.isSlmEnable()) {
            sendResultAt(createKpi(mode, notifyId, eventId, "SLM Voice service must be enabled"), false, System.currentTimeMillis());
            return;
        }

        // hasPermissions takes groups of permissions, so the whole PERMISSIONS array is passed as
        // one group.
        if (!permissionChecker.hasPermissions(new String[][]{PERMISSIONS})) {
            sendResultAt(createKpi(mode, notifyId, eventId, "User doesn't have required permissions to start a voice call"), false, System.currentTimeMillis());
            return;
        }

        // Only GSM and CDMA devices can place a voice call
        Integer phoneType = getPhoneType();
        if (phoneType == null || (phoneType != TelephonyManager.PHONE_TYPE_GSM && phoneType != TelephonyManager.PHONE_TYPE_CDMA)) {
            sendResultAt(createKpi(mode, notifyId, eventId, "The device doesn't have the ability to make phone calls"), false, System.currentTimeMillis());
            return;
        }

        // Only OCM mode reports the step ready here, before the call starts.
        if (mode == EQServiceMode.OCM) {
            onStepReady();
        }

        EQVoiceKpi voiceKpi = new EQVoiceKpi(mode);
        configWrapper.applyGpsStatus(voiceKpi);
        // Stamps the KPI with the current time, notifyId and eventId before collection begins.
        EQKpiBuilder.getInstance().fillKpiWithIteration(voiceKpi, System.currentTimeMillis(), notifyId, eventId, providerManager);

        // The callback tests the same GPS flag to decide whether the KPI is saved directly or goes
        // through location handling.
        if (config.getGps().isEnabled()) {
            requestLocation(voiceKpi);
        }

        // Network collection started here is stopped by stopKpi in onAborted or onFinished.
        providerManager.startKpi(voiceKpi.getNetworkInfos());

        // The task reports state, duration and end through callback.
        voiceCallThread = new VoiceTask(getContext(), mode, callback, config, voiceKpi,
                providerManager, permissionChecker);
        voiceCallThread.start();

        // First progress report, code 100, carries the configured phone number and the timeout as
        // the planned duration.
        VoiceCallRawData rawData = new VoiceCallRawData();
        rawData.setPhoneNumber(config.getPhoneNumber());
        rawData.setDuration(config.getTimeOut());
        onStepProgress2(0, 100, rawData);

    }

    @Override
    public EQKpiBase createKpi(EQServiceMode mode, long notifyId, int eventId, String error) {
        EQLog.i("V3D-EQ-VOICE-SSM", "Cancel SSM Voice Step");
        EQVoiceKpi voiceKpi = new EQVoiceKpi(mode);
        EQKpiBuilder.getInstance().fillKpiWithIteration(voiceKpi, System.currentTimeMillis(), notifyId, eventId, providerManager);
        EQKpiBuilder.getInstance().fillKpiEnd(voiceKpi, providerManager);

        voiceKpi.getVoiceKpiPart().setEndId(6);
        voiceKpi.getVoiceKpiPart().setTerminaisonCode(error);

        return voiceKpi;
    }

    @Override
    public EQKpiBase createFailedKpi(EQServiceMode mode, long notifyId, int eventId, String error) {
        return null;
    }

    /**
     * Sends the KPI as the step result with the current time; used only when GPS is disabled.
     */
    private void saveKpi(EQVoiceKpi kpi) {
        EQLog.i("V3D-EQ-VOICE-SSM", "Save Kpi : " + kpi);
        sendResultAt(kpi, false, System.currentTimeMillis());
    }

    @Override
    public String[] getPermissions(@NonNull EQServiceMode mode) {
        return PERMISSIONS;
    }

    /**
     * Created with the no-argument Handler constructor during field initialization, so it is bound
     * to the Looper of the thread that constructs the executor, and all callbacks run on that
     * thread.
     */
    private VoiceKpiHandler callback = new VoiceKpiHandler() {

        @Override
        public void onStarted() {
        }

        @Override
        public void onState(int state) {
            VoiceCallRawData rawData = new VoiceCallRawData();
            rawData.setState(state);

            // Progress code 200 carries each call state reported by the task.
            onStepProgress2(0, 200, rawData);
        }

        @Override
        public void onAborted(EQVoiceKpi kpi) {
            EQLog.d("V3D-EQ-VOICE-SSM", "Aborted Voice Step");
            // Progress code 400 is sent before the KPI is stored, as in onFinished.
            onStepProgress2(0, 400, null);

            providerManager.stopKpi(kpi.getNetworkInfos());

            // With GPS enabled, GPS and activity collection are stopped too, and the location
            // request's end stores the KPI, as in onFinished, so only the listener is notified here.
            if (config.getGps().isEnabled()) {
                // stop location update
                stopRequest(kpi);
                providerManager.stopKpi(kpi.getGpsInfos());
                providerManager.stopKpi(kpi.getActivity());

                //Notify the result listener
                notifyListener(kpi, System.currentTimeMillis());
            } else {
                // Without GPS there is no location work to wait for, so the result is sent at
                // once.
                saveKpi(kpi);
            }
        }

        @Override
        public void onFinished(final EQVoiceKpi kpi) {
            EQLog.d("V3D-EQ-VOICE-SSM", "Finished Voice Step " + kpi.getMode());
            providerManager.stopKpi(kpi.getNetworkInfos());
            onStepProgress2(0, 400, null);

            if (config.getGps().isEnabled()) {
                boolean isRequestFinish;

                // stop location update
                stopRequest(kpi);

                // With location trigger 4, a new single location request is added and the listener
                // is notified only from its onRequestFinished, after the GPS and activity parts
                // are filled. Any other trigger value notifies only when stopRequest reports the
                // request finished.
                if (config.getGps().getLocationTrigger() == 4) {
                    // create a single location request
                    final LocationRequest request = GpsRequestHelper.createRequest(locationClient, config.getGps(), looper, new LocationRequest.Callback() {
                        @Override
                        public void onRequestFinished(@NonNull LocationRequest request, @Nullable LocationInformation lastInfos, @Nullable ActivityInformation activityInformation) {
                            EQGpsKpiPart gpsKpiPart = kpi.getGpsInfos();
                            // A part absent from the KPI is left unset rather than created from
                            // the location result.
                            if (gpsKpiPart != null) {
                                kpi.setGpsInfos(gpsKpiUpdater.fillGpsPart(gpsKpiPart, lastInfos));
                            }

                            EQActivityKpiPart activityKpiPart = kpi.getActivity();
                            if (activityKpiPart != null) {
                                kpi.setActivity(activityKpiUpdater.populate(activityKpiPart, activityInformation));
                            }

                            //Notify the result listener
                            notifyListener(kpi, System.currentTimeMillis());
                        }
                    });

                    // add created request on location manager
                    locationClient.addRequest(request);
                } else {
                    // When stopRequest returns false, no notification is made on this path.
                    isRequestFinish = stopRequest(kpi);
                    if (isRequestFinish) {
                        //Notify the result listener
                        notifyListener(kpi, System.currentTimeMillis());
                    }
                }
            } else {
                saveKpi(kpi);
            }
        }

        @Override
        public void onDuration(int elapseTime) {
            VoiceCallRawData rawData = new VoiceCallRawData();
            rawData.setCurrentDuration(elapseTime);

            // Progress code 300 carries the elapsed call time reported by the task.
            onStepProgress2(0, 300, rawData);
        }
    };

}
