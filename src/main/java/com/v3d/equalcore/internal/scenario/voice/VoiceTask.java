/*
 * Runs one outgoing voice call step and reports the resulting KPI to a VoiceKpiHandler. The
 * constructor registers kpiHandler with the full kernel's provider manager when it can. run() then
 * arms a 2000 ms init timer that places the call and a one-second duration ticker. Placing the
 * call arms a timeout timer whose expiry hangs up and schedules finalizeVoiceTask, which picks the
 * hang-up KPI for the configured number from waitingKpis, filled by kpiHandler. abortCall()
 * cancels every timer and ends the step as failed, and each path that ends the step goes through
 * endVoiceTask.
 */
package com.v3d.equalcore.internal.scenario.voice;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.internal.EQKernel;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.configuration.model.scenario.step.VoiceStepConfig;
import com.v3d.equalcore.internal.kernel.KernelMode;
import com.v3d.equalcore.internal.kernel.core.KernelRegistry;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.kpi.base.EQVoiceKpi;
import com.v3d.equalcore.internal.kpi.enums.EQDirection;
import com.v3d.equalcore.internal.kpisend.KpiDispatcher;
import com.v3d.equalcore.internal.kpisend.envelope.ResultEnvelope;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderCallback;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;
import com.v3d.equalcore.internal.provider.events.EQVoiceCallHangup;
import com.v3d.equalcore.internal.provider.events.EQVoiceCallStarted;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Task used to start a call and listen for the call to end<br/>
 * <p>
 * This task starts a timer which will stop the call if time out is reached<br/>
 * <p>
 * It listens to {@link com.v3d.equalcore.internal.provider.events.EQVoiceCallStarted} and
 * {@link com.v3d.equalcore.internal.provider.events.EQVoiceCallHangup} to track the step progress
 */
public class VoiceTask extends Thread
{

    // Tag
    private static final String TAG = "V3D-EQ-VOICE-CALL-TASK";

    // Context
    @NonNull
    private final Context context;

    // Step Config
    @NonNull
    private final VoiceStepConfig voiceStepConfig;

    // Kpi Provider
    @NonNull
    private final KpiProviderService kpiProvider;

    // Kernel Mode
    @NonNull
    private final EQServiceMode serviceMode;

    // Listener for step
    @NonNull
    private final VoiceKpiHandler stepListener;

    // Permission checker
    @NonNull
    private final PermissionChecker permissionChecker;

    /**
     * VoiceKpi.
     */
    private EQVoiceKpi voiceKpi;
    // ScenarioID
    private long scenarioId;

    // Registry callback
    @Nullable
    private KpiProviderService callbackRegistry;

    // calls timers
    @Nullable
    private Timer initCallTimer = null;
    /**
     * Ticks once per second from run() until the call is stopped or fails to start; cancelling it
     * also resets elapsedSeconds.
     */
    @Nullable
    private Timer durationTimer = null;
    /**
     * Armed only when a call intent is launched; its expiry is the only route to startEndCallTimer
     * and therefore to finalizeVoiceTask.
     */
    @Nullable
    private Timer timeoutTimer = null;
    /**
     * Created on first use in startEndCallTimer and reused afterwards; stopTimers cancels it
     * inline because no cancel helper exists for it.
     */
    @Nullable
    private Timer endCallTimer = null;
    // Timed out or not
    private Boolean timedOut;
    /**
     * Written by the duration ticker thread and reset to 0 by cancelDurationTimer.
     */
    private int elapsedSeconds = 0;
    /**
     * Set by the start event only for an outgoing call to the configured number; when true,
     * finalize and abort leave unregistering to the matching hang-up event.
     */
    private boolean callStarted;
    /**
     * Only dialers from these packages may handle the call intent; buildCallIntent returns null
     * when none of them resolves it.
     */
    private static final ArrayList<String> forcedPackages;
    /**
     * Accumulates text across the whole task: package names found by buildCallIntent, then every
     * reason passed to endVoiceTask; it is copied into the KPI only when the step fails.
     */
    private StringBuilder reasonBuilder;
    static
    {
        forcedPackages = new ArrayList<>();
        forcedPackages.add("com.android.phone");
        forcedPackages.add("com.android.server.telecom");
    }

    /**
     * Constructor
     */
    VoiceTask(@NonNull Context pContext, @NonNull EQServiceMode pServiceMode, @NonNull VoiceKpiHandler pStepListener, @NonNull VoiceStepConfig pVoiceStepConfig, @NonNull EQVoiceKpi pVoiceKpi, @NonNull KpiProviderService pProvider, @NonNull PermissionChecker pChecker)
    {
        // Context
        context = pContext;
        // Kernel mode
        serviceMode = pServiceMode;
        // Kpi object
        voiceKpi = pVoiceKpi;
        // Scenario Id
        scenarioId = pVoiceKpi.getScenarioId();
        // Step callback
        stepListener = pStepListener;
        // Config
        voiceStepConfig = pVoiceStepConfig;
        // Permission checker
        permissionChecker = pChecker;
        // Timed out false
        timedOut = false;
        // Call None
        callStarted = false;
        // KpiProvider
        kpiProvider = pProvider;
        reasonBuilder = new StringBuilder();


        // Registering here works even though kpiHandler and waitingKpis are declared below,
        // because Java runs field initializers before the constructor body.
        try {
            // If no kernel is returned, nothing is registered, waitingKpis stays empty and
            // finalizeVoiceTask ends the step as failed.
            EQKernel eqKernel = (EQKernel) KernelRegistry.getInstance().getKernel(KernelMode.FULL, false);
            if (eqKernel == null) {

                return;
            }

            // Callbacks are registered only when the kernel reports status 40; otherwise
            // callbackRegistry stays null and unregisterCallback only logs a failure.
            if (eqKernel.getStatus() == 40) {
                // Add callback
                ManagerRegistry managerRegistry = eqKernel.getCustomerState();
                if (managerRegistry != null) {
                    callbackRegistry = managerRegistry.getProviderManager();
                    if (callbackRegistry.registerCallback(kpiHandler)) {
                        EQLog.v(TAG, "Successfully registered VoiceKpiHandler");
                    } else {
                        EQLog.v(TAG, "Failed to register VoiceKpiHandler");
                    }
                }
            }
        } catch (UnsupportedOperationException e) {
            EQLog.d(TAG, e, "");
        }

    }

    /**
     * Private list of waitingKpis.
     */
    @NonNull
    private final ArrayList<EQVoiceKpi> waitingKpis = new ArrayList<>();

    /**
     * KpiProviderCallback for receiving end call information about our call.
     */
    private KpiProviderCallback kpiHandler = new KpiProviderCallback()
    {
        // Collects hang-up KPIs for finalizeVoiceTask and records whether our outgoing call began;
        // only the two event types from getEvents are acted on.
        @Override
        public void onKpiEvent(EQKpiEvents event, long timestamp, boolean hasHadListeners, EQKpiEventInterface receivedEvent, EQSnapshotKpi latestSnapshotKpi)
        {
            // Events that another listener already received are skipped entirely, so such a
            // hang-up never reaches waitingKpis.
            if (hasHadListeners)
            {
                return;
            }

            if (event == EQKpiEvents.VOICE_CALL_HANGUP)
            {
                EQVoiceKpi tmp = ((EQVoiceCallHangup) receivedEvent).getKpi();
                EQLog.v(TAG, "Got SLM Voice Phone call End info in SSM Voice Task : " + tmp + " ; call status : " + tmp.getVoiceKpiPart().getEndId() + " ; phone Number = " + tmp.getVoiceKpiPart().getPhoneNumberForSSM());


                // An end id of Integer.MAX_VALUE is rewritten to end id 6 with a fixed termination
                // code, the same id endVoiceTask sets on failure.
                if (tmp.getVoiceKpiPart().getEndId() == Integer.MAX_VALUE) {
                    // Set info on call Error, when call status is unknown
                    tmp.getVoiceKpiPart().setEndId(6);
                    tmp.getVoiceKpiPart().setTerminaisonCode("Call ended before hang up");
                }

                // Add the end call information in our waiting Voice Kpi list
                if (!waitingKpis.contains(tmp))
                {
                    EQLog.d(TAG, "Add Voice Kpi to waiting list");
                    // The contains check uses equals, so a KPI delivered twice is stored once.
                    waitingKpis.add(tmp);
                }

                // Check if the hang up info correspond to our phone number
                if (PhoneNumberUtils.compare(voiceStepConfig.getPhoneNumber(), tmp.getVoiceKpiPart().getPhoneNumberForSSM()))
                {
                    // Unregister our Callback Handler
                    unregisterCallback();
                }
                else
                {
                    // A hang-up for another number stays in waitingKpis, where finalizeVoiceTask's
                    // number comparison skips it, and is also dispatched as a result on its own.
                    EQLog.d(TAG, "Receive an end call information about a different phone number that the one concerned by this step");
                    // The kpi belongs to another phone number than our step config: dispatch it as a result on its own
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("isResult", true);
                    KpiDispatcher.finalizeTask(new ResultEnvelope(tmp, bundle), kpiProvider.getDeviceInfo());
                }
            }
            else if (event == EQKpiEvents.VOICE_CALL_STARTED)
            {
                // State 200 is sent for every start event, even one for another number or
                // direction.
                stepListener.sendState(200);
                // Start call signal got from SLM
                // Check if the phone number and the direction is correct
                EQVoiceCallStarted tmp = (EQVoiceCallStarted) receivedEvent;
                EQLog.v(TAG, "Got SLM Voice Phone call Start info in SSM Voice Task : " + tmp + " ; phone Number : " + tmp.getPhoneNumber() + " ; direction : " + tmp.getDirection());
                // PhoneNumberUtils.compare tolerates formatting differences between the two
                // numbers; only an OUTGOING call to the configured number counts as ours.
                if (PhoneNumberUtils.compare(voiceStepConfig.getPhoneNumber(), tmp.getPhoneNumber()) && tmp.getDirection().equals(EQDirection.OUTGOING))
                {
                    callStarted = true;

                }

            }
        }

        // Builds a new set on each call containing exactly the two events onKpiEvent handles.
        @NonNull
        @Override
        public HashSet<EQKpiEvents> getEvents()
        {
            HashSet<EQKpiEvents> ret = new HashSet<>();
            ret.add(EQKpiEvents.VOICE_CALL_HANGUP);
            ret.add(EQKpiEvents.VOICE_CALL_STARTED);
            return ret;
        }

        @Override
        public String getIdentifier()
        {
            return "EQVoiceTask";
        }
    };

    /**
     * Reports state 0 and only arms the timers, so this thread returns at once and all later work
     * runs on timer threads.
     */
    @Override
    public void run()
    {
        EQLog.v(TAG, "run()");

        stepListener.sendState(0);

        startTimers();
    }

    /**
     * Start a call using the specified phone number for given timeout time
     *
     * @param pPhoneNumber Phone number to call (can be null)
     * @param pTimeOut     Time out in second (0 means don't start any call)
     */
    private void startCall(String pPhoneNumber, int pTimeOut)
    {
        EQLog.v(TAG, "start call (" + pPhoneNumber + ", " + pTimeOut + ")");
        stepListener.sendState(100);

        // From Android P, stopCall hangs up through TelecomManager, which needs
        // ANSWER_PHONE_CALLS; without it no call is placed and the step fails at once with that
        // reason.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                permissionChecker.checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS) !=
                        PackageManager.PERMISSION_GRANTED)
        {
            cancelDurationTimer();
            endVoiceTask(true, "Missing android.permission.ANSWER_PHONE_CALLS permission");
            unregisterCallback();
        }
        else
        {
            launchCallIntent(pPhoneNumber, pTimeOut);
        }
    }

    /**
     * Returns an ACTION_CALL intent pinned to a package from forcedPackages, or null. Each
     * resolving package name is appended with a comma to reasonBuilder, e.g. x.dialer and
     * com.android.phone give "x.dialer,com.android.phone," and the intent is pinned to
     * com.android.phone.
     */
    private Intent buildCallIntent(String pPhoneNumber)
    {
        boolean isForcePackagePresent = false;
        PackageManager packageManager = context.getApplicationContext().getPackageManager();

        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + pPhoneNumber));
        // FLAG_ACTIVITY_NEW_TASK is required because launchCallIntent starts the activity from the
        // application context rather than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        EQLog.d(TAG, "list apps used Intent ACTION_CALL count:" + list.size());
        String forcedPackage = "";
        if (list.size() > 0)
        {
            for (ResolveInfo resolveInfo : list)
            {
                final String packageName = resolveInfo.activityInfo.packageName;
                EQLog.i(TAG, "found package : " + packageName);
                reasonBuilder.append(packageName).append(",");
                EQLog.v(TAG, packageName);
                // If several forced packages resolve, the last one in the query result wins.
                if (forcedPackages.contains(packageName))
                {
                    isForcePackagePresent = true;
                    forcedPackage = packageName;
                }

            }

            if (isForcePackagePresent && forcedPackage.length() > 0 )
            {
                EQLog.i(TAG, forcedPackage + " is force package on intent for Voice test");
                intent.setPackage(forcedPackage);
                return intent;
            }
            else
            {
                // Resolving dialers outside forcedPackages are rejected; their names stay in
                // reasonBuilder as the failure text.
                EQLog.i(TAG, "No official android package found on Package list on device.");
                return null;
            }
        }
        else
        {
            reasonBuilder.append("No package Found to start a call");
            EQLog.i(TAG, "No application detected for start CALL");
            return null;
        }
    }

    /**
     * Runs on the end-call timer after the hang-up request and the extra wait, choosing which KPI
     * to report from the hang-up KPIs gathered by kpiHandler.
     */
    private void finalizeVoiceTask()
    {
        EQLog.v(TAG, "finalizeVoiceTask()");

        // Update step id
        boolean found = false;
        if (!waitingKpis.isEmpty())
        {
            // Every match replaces voiceKpi, so the last matching KPI in arrival order is
            // reported; each takes the iteration of the KPI it replaces, keeping the step's
            // iteration number.
            for (EQVoiceKpi kpi : waitingKpis)
            {
                if (PhoneNumberUtils.compare(kpi.getVoiceKpiPart().getPhoneNumberForSSM(), voiceStepConfig.getPhoneNumber()))
                {

                    kpi.setIteration(voiceKpi.getIteration());
                    voiceKpi = kpi;
                    voiceKpi.getVoiceKpiPart().setPhoneNumber(voiceKpi.getVoiceKpiPart()
                            .getPhoneNumberForSSM());

                    found = true;
                }
            }

            // Failure means no hang-up for our number arrived in time; the termination code
            // becomes the package list followed by "Start Call Failed".
            if (found)
            {
                EQLog.v(TAG, "Found our call in the call list, we need to send it");
                endVoiceTask(false, null);
            }
            else
            {
                endVoiceTask(true, "Start Call Failed");
            }
        }
        else
        {
            EQLog.d(TAG, "No Calls in List");
            endVoiceTask(true, "Start Call Failed");
        }

        // Unregister our Callback Handler if it is not already done
        if (!callStarted)
        {
            // When our call started, the matching hang-up event already unregistered the callback
            // in kpiHandler; otherwise it is removed here.
            unregisterCallback();
        }

    }

    /**
     * Init all timers
     */
    private void startTimers()
    {
        EQLog.v(TAG, "init call");

        //----------------------------------------------------------
        // Init Call
        //----------------------------------------------------------

        cancelInitTimer();

        // Add few milliseconds before a call is started
        initCallTimer = new Timer("TIMER_VoiceTask_StartInitCall_" + System.currentTimeMillis());
        // After 2000 ms the init timer places the call on its own thread; the duration ticker
        // starts at the same moment, so reported seconds include this delay.
        initCallTimer.schedule(new TimerTask()
        {

            @Override
            public void run()
            {
                EQLog.i(TAG, "start timer init");
                // start call
                startCall(voiceStepConfig.getPhoneNumber(), voiceStepConfig.getTimeOut());
            }
        }, 2000);

        //----------------------------------------------------------
        // Duration timer
        //----------------------------------------------------------

        cancelDurationTimer();
        durationTimer = new Timer("TIMER_VoiceTask_StartDuration_" + System.currentTimeMillis());
        // Fires immediately and then every 1000 ms, sending the value before incrementing it, so
        // listeners see 0, 1, 2 and so on until cancelDurationTimer.
        durationTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // inform about seconds elapsed
                stepListener.sendDuration(elapsedSeconds);

                elapsedSeconds++;
            }
        }, 0, 1000);
    }

    /**
     * Called only by the timeout timer after stopCall; reports state 400 and waits the configured
     * extra SLM computation time plus 10000 ms, e.g. an extra time of 5000 gives 15000 ms, so the
     * hang-up KPI can still arrive before finalizing.
     */
    private void startEndCallTimer()
    {
        EQLog.v(TAG, "startEndCallTimer");

        //----------------------------------------------------------
        // End Call
        //----------------------------------------------------------

        int endCallTime = voiceStepConfig.getExtraTimeSlmVoiceComputation() + 10000;
        if (endCallTimer == null)
        {
            endCallTimer = new Timer("TIMER_VoiceTask_StartTimeout_" + System.currentTimeMillis());
        }
        stepListener.sendState(400);
        endCallTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                finalizeVoiceTask();
            }
        }, endCallTime);
    }

    /**
     * Try to stop the call using java reflexion<br/>
     * Also stops the duration timer
     */
    @SuppressLint("MissingPermission")
    private void stopCall()
    {
        EQLog.v(TAG, "stop call");
        stepListener.sendState(300);
        // The duration ticker stops as soon as hang-up is requested, whether or not the hang-up
        // succeeds.
        cancelDurationTimer();
        // On P and later, nothing is ended without ANSWER_PHONE_CALLS; startCall places a call
        // only when that permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (permissionChecker.checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS) ==
                    PackageManager.PERMISSION_GRANTED)
            {
                EQLog.v(TAG, "endCall()");
                tm.endCall();
            }
        }
        else
        {
            // Before P, the phone binder is looked up through ServiceManager by reflection and
            // endCall is invoked on its ITelephony interface; any failure is only logged, so the
            // end-call timer and finalization still follow.
            try
            {
                // get the telephony manager object
                Class<?> telephonyClass = Class.forName("com.android.internal.telephony.ITelephony");
                Class<?> telephonyStubClass = telephonyClass.getClasses()[0];
                Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
                Class<?> serviceManagerNativeClass = Class.forName(
                        "android.os.ServiceManagerNative");

                // Get binders
                Method getService = serviceManagerClass.getMethod("getService", String.class);
                Method getT = serviceManagerNativeClass.getMethod("asInterface", IBinder.class);
                Binder binderObject = new Binder();
                binderObject.attachInterface(null, "fake");

                // Get telephony manager
                IBinder iBinderObject = (IBinder) getService.invoke(getT.invoke(null, binderObject),
                        "phone");
                Object telephonyObject = telephonyStubClass.getMethod("asInterface", IBinder.class).invoke(null, iBinderObject);

                // End the call
                telephonyClass.getMethod("endCall").invoke(telephonyObject);
            }
            catch (Exception ex)
            {
                EQLog.d(TAG, ex, "FATAL ERROR: could not connect to telephony subsystem");
            }
        }
    }

    /**
     * Stop timers
     */
    private void stopTimers()
    {

        // Used only by abortCall, before stopCall and abortVoiceTask, so no timer can start a call
        // or finalize after the abort.
        EQLog.v(TAG, "stop timers");

        cancelTimeoutTimer();
        cancelInitTimer();
        cancelDurationTimer();
        if (endCallTimer != null)
        {
            endCallTimer.cancel();
        }
    }

    /**
     * unregister callback handler
     */
    private void unregisterCallback()
    {
        try
        {
            // A null registry, a false result and the two caught exceptions are all only logged,
            // so repeated calls just log again.
            if (callbackRegistry == null || !callbackRegistry.unregisterCallback(kpiHandler))
            {
                EQLog.d(TAG, "Failed to unregister CallBack");
            }
            else
            {
                EQLog.d(TAG, "CallBack successfully unregistered");
            }
        }
        catch (UnsupportedOperationException e)
        {
            EQLog.d(TAG, e, "");
        }
        catch (IllegalArgumentException ex)
        {
            EQLog.d(TAG, "Failed to unregister Callback : " + ex);
        }
    }

    /**
     * Build the call intent and start it with a timeout timer
     */
    private void launchCallIntent(String pPhoneNumber, int pTimeOut)
    {
        // build intent
        Intent callIntent = buildCallIntent(pPhoneNumber);

        // if succeeded...
        if ((callIntent != null) && (pTimeOut > 0))
        {
            // start time out timer
            startTimeoutTimer(pTimeOut);

            // call intent
            context.getApplicationContext().startActivity(callIntent);
        }
        else
        {
            // A null intent or a timeout of 0 or less places no call; the empty reason leaves the
            // termination code as whatever buildCallIntent wrote to reasonBuilder.
            cancelDurationTimer();
            endVoiceTask(true, "");
            unregisterCallback();
        }
    }

    /**
     * Abort the Voice Task when an error occurs
     *
     * @param pReason abort reason
     */
    private void abortVoiceTask(@NonNull String pReason)
    {
        // Unlike finalizeVoiceTask it does not wait for a hang-up event, so only KPIs already in
        // waitingKpis can be adopted.
        EQLog.v(TAG, "abortVoiceTask()");

        // The matching provider kpi is adopted as in finalizeVoiceTask, but the step is always
        // reported as failed with the caller's reason.
        if (!waitingKpis.isEmpty())
        {
            for (EQVoiceKpi kpi : waitingKpis)
            {
                if (PhoneNumberUtils.compare(kpi.getVoiceKpiPart().getPhoneNumberForSSM(), voiceStepConfig.getPhoneNumber()))
                {
                    kpi.setIteration(voiceKpi.getIteration());
                    voiceKpi = kpi;
                    voiceKpi.getVoiceKpiPart().setPhoneNumber(voiceKpi.getVoiceKpiPart()
                            .getPhoneNumberForSSM());
                }
            }
        }

        // Send the Voice kpi
        endVoiceTask(true, pReason);

        // Unregister our Callback Handler if it is not already done
        if (!callStarted)
        {
            unregisterCallback();
        }

    }

    /**
     * Start a timer with specified timeout time (in seconds)
     *
     * @param pTimeOut Time out in seconds
     */
    private void startTimeoutTimer(int pTimeOut)
    {
        // remove any running timer
        cancelTimeoutTimer();

        // no timeout now
        synchronized (timedOut)
        {
            timedOut = false;
        }

        // start timer
        timeoutTimer = new Timer("TIMER_VoiceTask_StartTimeout_" + System.currentTimeMillis());
        // The timeout counts from just before the call activity starts; e.g. a timeout of 30 fires
        // after 30000 ms, hangs up and then waits in startEndCallTimer before finalizing.
        timeoutTimer.schedule(new TimerTask()
        {

            @Override
            public void run()
            {
                EQLog.i(TAG, "Timeout!");

                // timeout occurred
                synchronized (timedOut)
                {
                    timedOut = true;
                }

                // Hang-up comes first so the end-call wait measures time after the call was ended.
                stopCall();
                startEndCallTimer();
            }
        }, pTimeOut * 1000);
    }

    /**
     * Stop init call timer
     */
    private void cancelInitTimer()
    {
        if (initCallTimer != null)
        {
            initCallTimer.cancel();
        }
    }

    /**
     * Stop time out timer
     */
    private void cancelTimeoutTimer()
    {
        if (timeoutTimer != null)
        {
            timeoutTimer.cancel();
        }
    }

    /**
     * Stop duration timer
     */
    private void cancelDurationTimer()
    {
        // reset elapsed seconds
        elapsedSeconds = 0;

        if (durationTimer != null)
        {
            durationTimer.cancel();
        }
    }

    /**
     * Stops the step early from outside: cancels all timers, hangs up (state 300) and ends the
     * step as failed with pReason (state 500).
     */
    public void abortCall(String pReason)
    {

        EQLog.v(TAG, "Abort call reason:" + pReason);

        stopTimers();
        stopCall();
        abortVoiceTask(pReason);

    }

    /**
     * Every ending path passes here: it reports state 500, stamps the scenario id saved in the
     * constructor and the service mode, which matters because voiceKpi may have been replaced by a
     * provider KPI, and then calls sendFinished.
     */
    private void endVoiceTask(boolean pIsFailed, String pReason)
    {
        EQLog.d(TAG, "endVoiceTask()");
        stepListener.sendState(500);
        // A null reason from a successful finish is appended as the text "null", but the builder
        // is copied into the KPI only on failure.
        reasonBuilder.append(pReason);

        // Set scenario & mode
        voiceKpi.setScenarioId(scenarioId);
        voiceKpi.setMode(serviceMode);

        // On failure the end fields are filled from the provider and the termination code becomes
        // the whole builder, e.g. "com.android.phone,Start Call Failed" when the call was placed
        // but no matching hang-up arrived.
        if (pIsFailed)
        {
            EQLog.v(TAG, "No Call running, we failed to start the call, send cancel step");
            EQKpiBuilder.getInstance().fillKpiEnd(voiceKpi, kpiProvider);
            voiceKpi.getVoiceKpiPart().setEndId(6);
            voiceKpi.getVoiceKpiPart().setTerminaisonCode(reasonBuilder.toString());
        }
        // The listener receives either the provider's hang-up KPI or the KPI passed to the
        // constructor, depending on whether a matching hang-up was adopted.
        stepListener.sendFinished(voiceKpi);
    }

}
