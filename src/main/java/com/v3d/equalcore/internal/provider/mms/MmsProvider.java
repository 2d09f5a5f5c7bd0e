/*
 * Collects MMS KPIs in SLM mode by watching the MMS/SMS content provider and turning message
 * transfer events into EQMmsKpi records. onInit uses config and permissions to choose between
 * onEnable, which registers the content observer and subscribes this provider as a survey
 * consumer, and onDisable, which undoes both. The observer's listener creates a KPI with
 * start-time radio, battery, wifi and SIM data when a transfer starts. It keeps that KPI in kpiMap
 * keyed by the message, and on completion fills the same KPI with end-time data and message
 * details. The running flag stops the registration from being done twice.
 */
package com.v3d.equalcore.internal.provider.mms;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.location.client.LocationClient;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.survey.EQSurveyConsumer;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.criteria.EntryMapCriteria;
import com.v3d.equalcore.internal.enums.EQServiceFactory;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.base.EQMmsKpi;
import com.v3d.equalcore.internal.kpi.enums.EQDirection;
import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.provider.KpiProvider;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.feature.mms.message.InboxMessage;
import com.v3d.equalcore.internal.provider.feature.mms.message.MmsMessage;
import com.v3d.equalcore.internal.provider.feature.mms.message.MmsSentEvent;
import com.v3d.equalcore.internal.survey.service.EQSurveyImpl;
import com.v3d.equalcore.internal.survey.service.EQSurveyImplManager;
import com.v3d.equalcore.internal.survey.service.EQSurveyORM;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.utils.DeviceUtils;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.util.ArrayList;
import java.util.HashMap;

public class MmsProvider extends KpiProvider<EntryMapCriteria> implements EQSurveyConsumer {

    /**
     * All four are checked together in onInit and onEnable, so a single missing permission keeps
     * the provider off.
     */
    private final static String[] REQUIRED_PERMISSIONS = new String[]{
            android.Manifest.permission.RECEIVE_SMS,
            android.Manifest.permission.SEND_SMS,
            android.Manifest.permission.READ_SMS,
            android.Manifest.permission.RECEIVE_MMS,
    };
    @NonNull
    private final ManagerRegistry surveyService;

    /**
     * Links the KPI opened in onTransferStarted to the completion callback; lookup succeeds only
     * when the finished message is equal, by MmsMessage's equals and hashCode, to the key stored
     * at start.
     */
    private final HashMap<MmsMessage, EQMmsKpi> kpiMap = new HashMap<>();

    @NonNull
    private final KpiProviderService kpiCollector;

    /**
     * Built once in the constructor; it is registered with the content resolver only in onEnable
     * and unregistered in onDisable, so listener callbacks arrive only while the provider is
     * enabled.
     */
    private final MmsContentObserver observer;

    public MmsProvider(@NonNull Context context,
                       @NonNull EntryMapCriteria config,
                       @NonNull KpiAnonymousFilter anonymousFilter,
                       @NonNull KernelManager kernelManager,
                       @NonNull PermissionChecker permissionChecker,
                       @NonNull KpiProviderService.SnapshotCallback snapshotCallback,
                       @NonNull KpiProviderService kpiCollector,
                       @NonNull LocationClient locationClient,
                       @NonNull Looper loopLooper,
                       @NonNull ManagerRegistry surveyService) {
        super(context, config, kernelManager, permissionChecker, kpiCollector, locationClient, loopLooper, snapshotCallback, 3);
        this.surveyService = surveyService;
        this.kpiCollector = kpiCollector;

        observer = new MmsContentObserver(appContext.getApplicationContext(), anonymousFilter, new MmsEventListener() {
            @Nullable
            private EQMmsKpi getMmsKpi(MmsMessage message) {
                // Returns null when no KPI was stored for this message, for example when the
                // completion arrives without a matching onTransferStarted.
                EQMmsKpi kpi = kpiMap.get(message);
                if (kpi != null) {
                    // Fill kpi
                    kpiCollector.fillKpi2(kpi.getRadioInfoEnd());
                    kpiCollector.fillKpi2(kpi.getBatteryInfoEnd());
                    kpiCollector.fillKpi2(kpi.getWifiInfoEnd());

                    // An UNKNOWN direction leaves the value set at creation unchanged; the empty
                    // phone number and zero length checks below follow the same rule.
                    EQDirection direction = message.getBox().getDirection();
                    if (direction != EQDirection.UNKNOWN)
                        kpi.getMmsKpiPart().setDirection(direction.getKey());

                    if (!TextUtils.isEmpty(message.getPhoneNumber()))
                        kpi.getMmsKpiPart().setPhoneNumber(message.getPhoneNumber());

                    if (message.getContentLength() > 0)
                        kpi.getMmsKpiPart().setContentLength(message.getContentLength());

                    // End id 1 marks success and 2 marks failure; any other status leaves the end
                    // id untouched.
                    switch (message.getStatus()) {
                        case MessageSucceeded:
                            kpi.getMmsKpiPart().setEndId(1);
                            break;
                        case MessageFailed:
                            kpi.getMmsKpiPart().setEndId(2);
                            break;
                        default:
                            break;
                    }

                    // The transfer time is copied unconditionally, unlike the fields above.
                    kpi.getMmsKpiPart().setTransferTime(message.getTransferTime());

                    return kpi;
                } else {
                    EQLog.e("V3D-EQ-KPI-PROVIDER", "This shouldn't happen! Never. We lost a KPI …");
                }
                return null;
            }

            @Override
            public void onTransferStarted(MmsMessage message) {
                super.onTransferStarted(message);

                // The same timestamp is passed twice to setIds.
                long now = System.currentTimeMillis();
                EQKpiBase kpi = new EQMmsKpi(EQServiceMode.SLM);
                EQKpiBuilder.getInstance().setIds(kpi, now, now);

                // Get info
                kpiCollector.fillKpi2(kpi.getRadioInfoStart());
                kpiCollector.fillKpi2(kpi.getBatteryInfoStart());
                kpiCollector.fillKpi2(kpi.getWifiInfoStart());
                // SIM data is taken for the slot the message reports, so dual-SIM devices record
                // the card that carried it.
                kpiCollector.fillKpiForSlot(message.getSimSlot(), kpi.getSimInfos());

                // Stored after all start data is filled, so the completion callback finds a fully
                // started KPI.
                kpiMap.put(message, (EQMmsKpi) kpi);
            }

            @Override
            public void onIncomingFinished(InboxMessage message) {
                super.onIncomingFinished(message);

                // The result of enrichKpi is discarded here.
                EQMmsKpi kpi = getMmsKpi(message);
                if (kpi != null)
                    enrichKpi(kpi);
                else
                    EQLog.e("V3D-EQ-KPI-PROVIDER", "This shouldn't happen! Never. We lost a KPI …");

            }

            @Override
            public void onOutgoingFinished(MmsSentEvent message) {
                super.onOutgoingFinished(message);
                EQMmsKpi kpi = getMmsKpi(message);
                if (kpi != null)
                    enrichKpi(kpi);
                else
                    EQLog.e("V3D-EQ-KPI-PROVIDER", "This shouldn't happen! Never. We lost a KPI …");
            }
        });
    }

    @Override
    public void onInit() {
        EQLog.i("V3D-EQ-MMS-SLM", "alertPermissionsChange()");
        // Enables only when the config is active and every required permission is granted; in any
        // other case onDisable runs, even if the provider was never started.
        if (getConfig().isActive() && permissionChecker.arePermissionsGranted(REQUIRED_PERMISSIONS)) {
            if (!running.get())
                //start
                onEnable();
        } else
            //stop
            onDisable();
    }

    @Override
    public EQKpiInterface enrichKpi(EQKpiInterface baseKpi) {
        // Returns null for every input; the listener callbacks call this and ignore the result.
        return null;
    }

    @Override
    public boolean isSupported(EQKpiInterface baseKpi) {
        return false;
    }

    @Override
    public boolean isReleasable(EQKpiInterface baseKpi) {
        return false;
    }

    @Override
    public ArrayList<Class<? extends EQKpiInterface>> getDependencies() {
        return null;
    }

    @Override
    public String getProviderIdentifier() {
        // This name is the key for both addSurveyConsumer and removeSurveyConsumer, so subscribe
        // and unsubscribe stay matched.
        return EQServiceFactory.fromService(EQService.MMS).getConfigName();
    }

    @Override
    public String[] getRequiredPermissions2() {
        return REQUIRED_PERMISSIONS;
    }

    /* (non-Javadoc)
     * @see com.v3d.equalcore.internal.provider.KpiProvider#isLocationRequired()
     */
    @Override
    protected boolean isLocationRequired() {
        // Location is needed only if the device can send SMS and location is available; either
        // check returning false makes the result false.
        return isSmsCapable((TelephonyManager) getAppContext().getSystemService(Context.TELEPHONY_SERVICE)) &&
                DeviceUtils.isLocationAvailable(appContext);
    }

    @Override
    public void onReceiveSurvey(EQSurveyImpl pIEQSurveyConfig, EQSurveyORM pEQSurveyResponse, int pSessionId) {
        EQLog.i("V3D-EQ-MMS-SLM", "onReceiveSurvey()");

        // Retrieve survey manager
        EQSurveyImplManager lSurveyManager = surveyService.getSurveyManager();
        // Forwards the survey only when both the config and the manager are present; the response
        // object is passed on as received, without a null check.
        if (pIEQSurveyConfig != null && lSurveyManager != null) {
            EQLog.i("V3D-EQ-MMS-SLM", "Received survey Worker : " + pIEQSurveyConfig);

            lSurveyManager.handleSurvey(pIEQSurveyConfig, pEQSurveyResponse);
        } else {
            EQLog.w("V3D-EQ-MMS-SLM", "No Survey Worker found");
        }
    }


    @SuppressLint("NewApi")
    @Override
    public void onEnable() {
        EQLog.i("V3D-EQ-MMS-SLM", "start Provider");

        // A second call while running returns early, so the observer is not registered twice.
        if (running.get()) {
            EQLog.w("V3D-EQ-KPI-PROVIDER", "MMS service is already running");
            return;
        }

        // Each early return below leaves running false, so a later onInit can try again.
        if (!isEnabledByConfig()) {
            return;
        }
        EQLog.d("V3D-EQ-MMS-SLM", EQService.MMS + "_" + EQServiceMode.SLM + " Service is enabled");

        if (isAvailable()) {
            EQLog.v("V3D-EQ-MMS-SLM", "Required Permissions checked");
        } else {
            EQLog.w("V3D-EQ-MMS-SLM", "Missing Required Permission");
            return;
        }

        // Get URI according version
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                Telephony.MmsSms.CONTENT_URI : Uri.parse("content://mms-sms/");
        // Register the observer to the resolver
        getAppContext().getContentResolver().registerContentObserver(uri, true, observer);

        // A failed survey subscription is only logged; the observer stays registered and the
        // provider is still marked running.
        try {
            // Retrieve survey manager
            EQSurveyImplManager lSMSSurveyHandler = surveyService.getSurveyManager();

            // Subscribe Worker
            if (lSMSSurveyHandler != null) {
                lSMSSurveyHandler.addSurveyConsumer(getProviderIdentifier(), this);
            }
        } catch (EQFunctionalException e) {
            EQLog.d("V3D-EQ-MMS-SLM", "Can't add surveyConsumerInterface : " + e);
        }

        // Set last, after the observer has been registered.
        running.set(true);
    }

    /* (non-Javadoc)
     * @see com.v3d.equalcore.internal.provider.KpiProvider#onDisable()
     */
    @Override
    public void onDisable() {
        EQLog.i("V3D-EQ-MMS-SLM", "stop Provider");

        // Cleared first, so a concurrent onInit sees the provider as stopped while teardown
        // continues.
        running.set(false);

        try {
            // Retrieve survey manager
            EQSurveyImplManager lMMSSurveyHandler = surveyService.getSurveyManager();

            //Unregister MMS
            if (lMMSSurveyHandler != null) {
                lMMSSurveyHandler.removeSurveyConsumer(getProviderIdentifier());
            }
        } catch (EQFunctionalException e) {
            EQLog.d("V3D-EQ-MMS-SLM", "Can't unregister surveyConsumerInterface : " + e);
        }

        // Unregister the observer to the resolver
        getAppContext().getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * Use to know if the phone has SMS ability
     *
     * @param telephonyManager Telephony manager object
     * @return true if capable
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean isSmsCapable(TelephonyManager telephonyManager) {
        boolean result;
        // Below Lollipop the method assumes SMS capability and never reads the TelephonyManager.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Assume the device is SMS capable
            result = true;
        } else {
            // From Lollipop on, the answer comes from TelephonyManager.isSmsCapable on the manager
            // passed in from isLocationRequired.
            result = telephonyManager.isSmsCapable();
        }
        return result;
    }
}
