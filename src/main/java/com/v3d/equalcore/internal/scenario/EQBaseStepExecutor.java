/*
 * Runs one scenario step through trigger waiting, two rule checks and result delivery. start
 * either prepares at once or registers a trigger listener plus a timeout task; prepareTest checks
 * filters and screen triggers, then reportNotOverridden leads via onScanComplete or onScanError to
 * an IP_PUBLIC_CHANGED request whose accept posts runTest. runTest checks service rules and either
 * calls the subclass's startTest or emits a rejection KPI. sendResultAt stamps the trigger event,
 * sends retainable KPIs to KpiDispatcher and forwards to the ScenarioCallback, after which the
 * shared canceled flag blocks further delivery and rule checks.
 */
package com.v3d.equalcore.internal.scenario;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.android.library.location.LocationInformation;
import com.v3d.android.library.location.client.LocationClient;
import com.v3d.android.library.location.client.LocationRequest;
import com.v3d.android.library.location.gls.activity.ActivityInformation;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.configuration.model.scenario.StepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.StepFilterConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.StepTriggerConfig;
import com.v3d.equalcore.internal.connectivity.NetworkConnectivityMonitor;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.EQRawDataBase;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.kpi.base.ScoringKpi;
import com.v3d.equalcore.internal.kpi.base.ShooterKpi;
import com.v3d.equalcore.internal.kpi.part.EQActivityKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;
import com.v3d.equalcore.internal.kpisend.KpiDispatcher;
import com.v3d.equalcore.internal.kpisend.envelope.ResultEnvelope;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.FilterableEventSource;
import com.v3d.equalcore.internal.provider.KpiProviderCallback;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;
import com.v3d.equalcore.internal.provider.events.RadioUpdated;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.provider.impl.sim.SimInformationWrapper;
import com.v3d.equalcore.internal.provider.impl.wifi.ScanListener;
import com.v3d.equalcore.internal.provider.mapping.activity.ActivityMapper;
import com.v3d.equalcore.internal.provider.mapping.location.GpsKpiMapper;
import com.v3d.equalcore.internal.provider.mapping.location.GpsRequestHelper;
import com.v3d.equalcore.internal.resource.Resource;
import com.v3d.equalcore.internal.scenario.doctor.DeviceState;
import com.v3d.equalcore.internal.scenario.doctor.DeviceStateFactory;
import com.v3d.equalcore.internal.scenario.doctor.RejectedReason;
import com.v3d.equalcore.internal.scenario.doctor.RuleChain;
import com.v3d.equalcore.internal.scenario.doctor.RuleChainFactory;
import com.v3d.equalcore.internal.scenario.doctor.RuleResult;
import com.v3d.equalcore.internal.scenario.doctor.severity.ReasonMessages;
import com.v3d.equalcore.internal.scenario.doctor.severity.SeverityMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base class for all step executors
 */
public abstract class EQBaseStepExecutor<C extends StepConfig> implements FilterableEventSource.EventFilter<EQKpiEventInterface>, ScanListener {

    /**
     * Both mappers are static, so every executor instance shares the same GPS and activity mapper
     * objects when requestLocation fills KPI parts.
     */
    protected static final GpsKpiMapper gpsKpiUpdater = new GpsKpiMapper();
    protected static final ActivityMapper activityKpiUpdater = new ActivityMapper();
    /**
     * Event that started the step: start sets it to RESERVED_ALARM_TBM when no trigger is awaited,
     * or to the received event in triggered mode, and sendResultAt stamps it onto every non-null
     * KPI as its event id.
     */
    @Nullable
    protected EQKpiEvents triggerEvent = null;
    /**
     * Location request created by requestLocation for each KPI and looked up by stopRequest to
     * stop it; keyed by the KPI object, so lookups depend on EQKpiBase equality.
     */
    @NonNull
    protected final Map<EQKpiBase, LocationRequest> requestsByKpi = new HashMap<>();
    /**
     * Trigger events split off by extractScreenTriggers: they are never awaited as events and
     * instead go into the pre-condition rule chain built in prepareTest.
     */
    private final static List<EQKpiEvents> screenEvents = new ArrayList<EQKpiEvents>() {{
        add(EQKpiEvents.SCREEN_ON);
        add(EQKpiEvents.SCREEN_OFF);
    }};

    protected final C config;
    @NonNull
    protected final ManagerRegistry contextProvider;
    @NonNull
    protected final KpiProviderService providerManager;
    @NonNull
    protected final Looper looper;
    private final @NonNull Context context;
    @NonNull
    protected SimInformationWrapper simProvider;
    @NonNull
    private final RuleChainFactory doctorBuilder;
    @NonNull
    private final SeverityMapper reasonMapper;
    @NonNull
    private final ReasonMessages messageBuilder;
    protected final GpsStatusUpdater configWrapper;
    private EQServiceMode serviceMode;
    private int stepId;
    private long waitTime;
    /**
     * Set under the providerManager lock by whichever comes first of the trigger event or the
     * timeout task, so only one of them goes on to produce a result.
     */
    private boolean eventReceived = false;
    /**
     * Set by cancel in SSM mode and by notifyListener after its first call; once true the callback
     * gets no more KPIs, both rule checks reject with CANCELED and registerIpListener does
     * nothing.
     */
    private boolean canceled = false;
    protected boolean executed;
    private ScenarioCallback callback;
    @Nullable
    private KpiProviderCallback eventListener;
    @NonNull
    protected final RetryPolicy kpiChecker;
    /**
     * Bound to the given looper; accept posts runTest through it so the service checks and
     * startTest run on that looper's thread.
     */
    @NonNull
    private final Handler handler;
    @NonNull
    protected final LocationClient locationClient;
    // Used for battery information
    @Nullable
    BatteryManager batteryManager;

    /**
     * Starts the provider service's internal part to obtain the location client, so constructing
     * an executor has that side effect. The battery service is fetched only from API 21 because
     * getIntProperty, used by the consumption logs, exists only from that level; below it
     * batteryManager stays null.
     */
    public EQBaseStepExecutor(@NonNull Context context,
                              @NonNull C config,
                              @NonNull RetryPolicy kpiChecker,
                              @NonNull ManagerRegistry contextProvider,
                              @NonNull KpiProviderService providerManager,
                              @NonNull KpiAnonymousFilter filter,
                              @NonNull Looper looper) {
        this.context = context;
        this.config = config;
        this.contextProvider = contextProvider;
        this.providerManager = providerManager;
        this.looper = looper;
        this.simProvider = new SimInformationWrapper(context, filter);
        this.doctorBuilder = new RuleChainFactory();
        this.reasonMapper = new SeverityMapper();
        this.messageBuilder = new ReasonMessages();
        this.configWrapper = new GpsStatusUpdater(config);
        this.kpiChecker = kpiChecker;
        this.handler = new Handler(looper);
        this.locationClient = providerManager.startInternal().getLocationClient();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        }
    }

    /**
     * Builds a fresh DeviceState from the provider service and the data connectivity monitor on
     * each call, so every rule evaluation and error description sees the device as it is at that
     * moment.
     */
    private DeviceState createDoctor() {
        NetworkConnectivityMonitor connectivity = contextProvider.getDataConnectivityManager();
        DeviceStateFactory factory = new DeviceStateFactory();
        return factory.buildState(providerManager, connectivity);
    }

    /**
     * Same API 21 guard as the constructor; every battery log line checks it before calling
     * getIntProperty.
     */
    private boolean isBatterySupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Subclass KPI factory; for timeout and rejection results the base class passes the wait time,
     * the step id and the described rejection reason as the last three arguments.
     */
    public abstract EQKpiBase createKpi(EQServiceMode serviceMode, long executionTime, int transactionId, String technology);

    /**
     * Used by runTest instead of createKpi when the rejection severity is anything other than 5.
     */
    public abstract EQKpiBase createFailedKpi(EQServiceMode serviceMode, long executionTime, int transactionId, String technology);

    /**
     * Moves SCREEN_ON and SCREEN_OFF triggers out of the given list through its iterator and
     * returns them, so the argument is mutated; start passes a copy. Example: [SCREEN_ON, A]
     * leaves [A] and returns [SCREEN_ON].
     */
    @NonNull
    private List<StepTriggerConfig> extractScreenTriggers(List<StepTriggerConfig> triggers) {
        List<StepTriggerConfig> results = new ArrayList<>();
        Iterator<StepTriggerConfig> iter = triggers.iterator();
        while(iter.hasNext()) {
            StepTriggerConfig config = iter.next();
            if(screenEvents.contains(config.getEvent())) {
                results.add(config);
                iter.remove();
            }
        }
        return results;
    }

    /**
     * Final step of a location request: the KPI goes to the dispatcher and to the scenario
     * callback only if the retry policy retains it; otherwise the callback receives null, with the
     * current time in both cases.
     */
    private void processKpi(EQKpiBase kpi) {
        boolean forDisk = kpiChecker.isRetainable(kpi);
        if(forDisk) {
            notifyResult(kpi);
        }
        notifyListener(forDisk ? kpi : null, System.currentTimeMillis());
    }

    /**
     * Critical-result path: in SSM mode it only stops this KPI's location request; in other modes
     * it stops the provider's GPS and activity collection for the KPI's parts and dispatches the
     * KPI when retainable. A null KPI does nothing.
     */
    private boolean checkKpi(EQKpiBase kpi) {
        boolean retained = false;
        if(kpi != null) {
            if(kpi.getMode() == EQServiceMode.SSM) {
                return stopRequest(kpi);
            }
            else {
                this.providerManager.stopKpi(kpi.getGpsInfos());
                providerManager.stopKpi(kpi.getActivity());
                retained = kpiChecker.isRetainable(kpi);
                if(retained) {
                    notifyResult(kpi);
                }
            }
        }
        return true;
    }

    /**
     * Asks the provider for IP_PUBLIC_CHANGED data with this executor as the event filter, the
     * step that leads to accept and runTest; skipped once canceled is set.
     */
    private void registerIpListener() {
        EQLog.v("V3D-EQ-SCENARIO", "collectIpBeforeRunningTest()");
        if(canceled) {
            // Already finalized
            return;
        }
        providerManager.requestEventData(EQKpiEvents.IP_PUBLIC_CHANGED, this);
    }

    /**
     * Returns true whether or not a request was stored for the KPI.
     */
    protected boolean stopRequest(EQKpiBase kpi) {
        LocationRequest request = requestsByKpi.get(kpi);
        if(request != null) {
            request.stop();
        }
        return true;
    }

    protected void onStepReady() {
        EQLog.d("V3D-EQ-SCENARIO", "onScenarioStepReady()");
        // The field is read once so the null check and the call use the same reference.
        ScenarioCallback callback = this.callback;
        if(callback != null) {
            callback.onReady();
        }
    }

    /**
     * Cancel the test
     *
     * @param reasonDescription The reason description
     */
    public synchronized boolean cancel(String reasonDescription) {
        // Only SSM mode marks the executor canceled here; in other modes the outcome rests on the
        // subclass's handleScanResult, whose return value cancel passes back.
        if(serviceMode == EQServiceMode.SSM) {
            canceled = true;
        }
        // Stops waiting for a trigger event; eventReceived is left unchanged, so an already posted
        // timeout task still runs its check.
        KpiProviderCallback listener = eventListener;
        if(listener != null) {
            providerManager.unregisterCallback(listener);
        }
        return handleScanResult(reasonDescription);
    }

    /**
     * Must run before forwardConfig or forwardScan, which use the callback it stores. OCM mode, or
     * a step whose triggers are all screen triggers or absent, prepares the test at once with
     * RESERVED_ALARM_TBM as trigger; otherwise a provider callback waits for the first matching
     * trigger event and a timeout task covers the case where none arrives.
     */
    public void start(@NonNull final EQServiceMode serviceMode, final ScenarioCallback callback, final long maxDurationMs, final int stepId) {
        if(isBatterySupported()) {
            EQLog.v("BATTERY-CONSUMPTION", (batteryManager != null ? String.valueOf(batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW)) : null) + " microamperes");
        }
        this.serviceMode = serviceMode;
        this.callback = callback;
        this.waitTime = maxDurationMs;
        this.stepId = stepId;
        // Copies, so extractScreenTriggers can remove entries without changing the configuration's
        // lists.
        final List<StepTriggerConfig> triggers = new ArrayList<>(config.getTriggers());
        final List<StepFilterConfig> filters = new ArrayList<>(config.getFilters());
        final List<StepTriggerConfig> screenTriggers = extractScreenTriggers(triggers);
        // Example: triggers [SCREEN_OFF] leave an empty list here, so the step prepares
        // immediately and SCREEN_OFF is checked only as a pre-condition.
        if(serviceMode == EQServiceMode.OCM || triggers.size() <= 0) {
            triggerEvent = EQKpiEvents.RESERVED_ALARM_TBM;
            prepareTest(serviceMode, maxDurationMs, stepId, filters, screenTriggers, null);
            return;
        }

        // Otherwise it's triggered mode
        EQLog.d("V3D-EQ-SCENARIO", "Test should wait event " + triggers);
        eventListener = new KpiProviderCallback() {

            @Override
            @NonNull
            public HashSet<EQKpiEvents> getEvents() {
                // Subscribes to the remaining non-screen trigger events only; the set drops
                // duplicate events across triggers.
                HashSet<EQKpiEvents> items = new HashSet<>(4);
                for(StepTriggerConfig trigger : triggers) {
                    items.add(trigger.getEvent());
                }
                return items;
            }

            @Override
            public void onKpiEvent(EQKpiEvents evt, long ts, boolean cached, EQKpiEventInterface event, EQSnapshotKpi sd) {
                // Shares the providerManager lock with the timeout task so the eventReceived check
                // and set cannot interleave with it.
                synchronized (providerManager) {
                    if(!eventReceived) {
                        if (event instanceof RadioUpdated) {
                            // Radio updates replayed from cache, or whose SIM differs from the
                            // preferred SIM (compared with SimIdentifier.empty when none is
                            // known), are ignored and the listener keeps waiting.
                            if (cached) {
                                EQLog.i("V3D-EQ-SCENARIO", "Skip the cache event of " + evt);
                                return;
                            }
                            RadioUpdated radio = (RadioUpdated) event;
                            if (!radio.getSimIdentifier().equals(simProvider.getPreferredSim().orElse(SimIdentifier.empty))) {
                                EQLog.v("V3D-EQ-SCENARIO", "Event does'nt come from the data sim, skip it");
                                return;
                            }
                        }
                        eventReceived = true;
                        EQLog.v("V3D-EQ-SCENARIO", "Receive a " + evt);
                        triggerEvent = evt;
                        // Passes this listener so prepareTest unregisters it whatever the rule
                        // outcome.
                        prepareTest(serviceMode, maxDurationMs, stepId, filters, screenTriggers, this);
                    }
                }
            }

            @Override
            public String getIdentifier() {
                return "BASE-STEP";
            }
        };
        providerManager.registerCallback(eventListener);
        // Example: triggers of 30 seconds and 2 minutes give 120000 ms; a null result returns
        // without posting a timeout.
        Long timeout = computeTimeout(triggers);
        if(timeout == null) {
            return;
        }

        // Post time to avoid wait forever
        new Handler(looper).postDelayed(new Runnable() {
            @Override
            public void run() {
                // If no trigger arrived in time, marks eventReceived so a late event is ignored,
                // unregisters the listener and sends a NO_EVENT_RECEIVED KPI described against the
                // current device state, non-critical, timestamped now.
                synchronized (providerManager) {
                    if(!eventReceived) {
                        EQLog.i("V3D-EQ-SCENARIO", "Timeout to receive event has expired. Will cancel the KPI." );
                        eventReceived = true;
                        unregisterListener(eventListener);
                        // Now, try to verify the state to provide a correct error message
                        DeviceState state = createDoctor();
                        RuleResult reason = RuleResult.rejected(RejectedReason.NO_EVENT_RECEIVED);
                        String description = messageBuilder.describe(reason, state);
                        sendResultAt(createKpi(serviceMode, maxDurationMs, stepId, description), false, System.currentTimeMillis());
                    }
                }
            }
        }, timeout);
    }

    /**
     * Returns the configuration typed as StepConfig rather than C.
     */
    public StepConfig getConfig() {
        return this.config;
    }

    /**
     * Notify executor result, to be saved or ignored.
     *
     * @param kpi The result
     */
    private void notifyResult(@Nullable EQKpiInterface kpi) {
        // Null KPIs are dropped; others are wrapped with an isResult flag set to true and handed
        // to KpiDispatcher.finalizeTask with the registry.
        if(kpi != null) {
            Bundle params = new Bundle();
            params.putSerializable("isResult", true);
            ResultEnvelope envelope = new ResultEnvelope(kpi, params);
            KpiDispatcher.finalizeTask(envelope, contextProvider);
        }
    }

    /**
     * Starts a location request for the KPI and stores it in requestsByKpi. Updates are written
     * into the KPI's existing activity and GPS parts as they arrive, skipped when a part is null;
     * when the request finishes, processKpi runs directly if GpsRequestHelper accepts the fix,
     * otherwise after one retry request. The retry request is not stored in requestsByKpi.
     */
    protected void requestLocation(final EQKpiBase kpi) {
        if(kpi != null) {
            Runnable process = () -> processKpi(kpi);
            GpsConfiguration gpsConfig = getConfig().getGps();
            LocationRequest.Callback callback = new LocationRequest.Callback() {
                @Override
                public void onNewActivityInformation(@NonNull ActivityInformation activity) {
                    super.onNewActivityInformation(activity);
                    EQActivityKpiPart activityPart = kpi.getActivity();
                    if (activityPart != null) {
                        kpi.setActivity(activityKpiUpdater.populate(activityPart, activity));
                    }
                }

                @Override
                public void onNewLocationInformation(@Nullable LocationInformation location, @Nullable LocationInformation fixedLocation) {
                    EQGpsKpiPart gpsKpiPart = kpi.getGpsInfos();
                    if (gpsKpiPart != null) {
                        kpi.setGpsInfos(gpsKpiUpdater.fillGpsPart(gpsKpiPart, fixedLocation));
                    }
                }

                @Override
                public void onRequestFinished(@NonNull LocationRequest request, @Nullable LocationInformation location, @Nullable ActivityInformation activity) {
                    if (GpsRequestHelper.shouldUseFix(location, activity, gpsConfig)) {
                        process.run();
                    } else {
                        // Retry with a new location request
                        LocationRequest retryRequest = GpsRequestHelper.createRequest(locationClient, gpsConfig, looper, new LocationRequest.Callback() {

                            @Override
                            public void onRequestFinished(@NonNull LocationRequest request, @Nullable LocationInformation location, @Nullable ActivityInformation activity) {
                                // Proceed with actual last updates
                                process.run();
                            }
                        });
                        // The retry's callback runs processKpi whatever the fix quality, so at
                        // most one retry is made per original request.
                        locationClient.addRequest(retryRequest);
                    }
                }
            };

            LocationRequest request = locationClient.createRequest(null, 0, gpsConfig.isActivityEnabled(), looper, callback);
            // Stored before adding so stopRequest can find it as soon as the request is live.
            requestsByKpi.put(kpi, request);
            locationClient.addRequest(request);
        }
    }

    /**
     * Called by runTest only when the service rule chain accepts and the executor is not canceled.
     */
    protected abstract void startTest(@NonNull EQServiceMode serviceMode, long maxDurationMs, int stepId);

    /**
     * Invoked by cancel with the reason text; its result becomes cancel's return value.
     */
    protected abstract boolean handleScanResult(String scanResult);

    public void onResult(EQKpiInterface kpi) {
        // Default, do nothing
    }

    protected String[] getPermissions(@NonNull EQServiceMode mode) {
        return null;
    }

    /**
     * Feeds the service-level rule chain built in runTest.
     */
    @NonNull
    protected abstract ArrayList<Resource> getResources();

    @NonNull
    public Context getContext() {
        return context;
    }

    /**
     * Compute a timeout, length of the longest trigger
     */
    @Nullable
    private Long computeTimeout(@NonNull List<StepTriggerConfig> triggers) {
        // Converts each trigger's timeout to milliseconds with its own time unit and keeps the
        // largest; returns null only for an empty list, which start never passes because it
        // returns earlier in that case.
        if(triggers.size() > 0) {
            long timeout = 0;
            for(StepTriggerConfig trigger : triggers) {
                timeout = Math.max(timeout, trigger.getTimeUnit().toMillis(trigger.getTimeout()));
            }
            return timeout;
        }
        return null;
    }

    /**
     * First rule pass, built from the step's filters and screen triggers and evaluated against a
     * fresh device state; a canceled executor is rejected with CANCELED without evaluating. The
     * trigger listener is unregistered in both outcomes; acceptance hands control to
     * reportNotOverridden, rejection sends a createKpi result carrying the described reason,
     * non-critical.
     */
    private synchronized void prepareTest(final EQServiceMode serviceMode, long waitTime, int stepId, @NonNull List<StepFilterConfig> filters, @NonNull List<StepTriggerConfig> screenTriggers, @Nullable KpiProviderCallback listener) {
        if(isBatterySupported()) {
            EQLog.v("BATTERY-CONSUMPTION", (batteryManager != null ? String.valueOf(batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW)) : null) + " microamperes");
        }
        DeviceState state = createDoctor();
        RuleChain chain = this.doctorBuilder.createForStep(this, filters, screenTriggers);
        RuleResult reason;
        if(canceled) {
            reason = RuleResult.rejected(RejectedReason.CANCELED);
        }
        else {
            reason = chain.evaluate(state);
        }


        if(reason.isAccepted()) {
            unregisterListener(listener);
            reportNotOverridden(state, this);
        }
        else {
            EQLog.v("V3D-EQ-SCENARIO", "Pre processing requirements are not met : " + reason.getReason());
            unregisterListener(listener);
            String description = messageBuilder.describe(reason, state);
            sendResultAt(createKpi(serviceMode, waitTime, stepId, description), false, System.currentTimeMillis());
        }
    }

    /**
     * Null is allowed because the immediate path in start passes no listener.
     */
    private void unregisterListener(@Nullable KpiProviderCallback listener) {
        EQLog.v("V3D-EQ-SCENARIO", "unregisterEventListener()");
        if(listener != null) {
            providerManager.unregisterCallback(listener);
        }
    }

    /**
     * Subclass hook called when pre-conditions pass; the default reports a scan error on the
     * receiver, which still leads to registerIpListener, so the step continues when not
     * overridden. An override has to call onScanComplete or onScanError on the receiver for
     * runTest to be reached this way.
     */
    protected void reportNotOverridden(@NonNull DeviceState state, @NonNull ScanListener receiver) {
        receiver.onScanError("Not overridden by step executor : " + getClass().getName());
    }

    /**
     * Second rule pass, built from the subclass resources, the service mode and the configuration,
     * against the state captured in accept.
     */
    private synchronized void runTest(final EQServiceMode serviceMode, long waitTime, int stepId, @NonNull DeviceState state) {
        EQLog.v("V3D-EQ-SCENARIO", "runTest()");
        if(isBatterySupported()) {
            EQLog.v("BATTERY-CONSUMPTION", (batteryManager != null ? String.valueOf(batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW)) : null) + " microamperes");
        }
        RuleChain chain = this.doctorBuilder.createForService(getResources(), serviceMode, getConfig());

        // Treat cancellation as a rejection
        RuleResult reason;
        if(canceled) {
            reason = RuleResult.rejected(RejectedReason.CANCELED);
        }
        else {
            reason = chain.evaluate(state);
        }
        if(reason.isAccepted()) {
            EQLog.v("V3D-EQ-SCENARIO", "conditions met, start the test()");
            startTest(serviceMode, waitTime, stepId);
        }
        else {
            // Severity comes from the mode-specific mapper: exactly 5 sends a createKpi result,
            // any other value a createFailedKpi result, both with the described reason,
            // non-critical and timestamped now.
            int severity = reasonMapper.forMode(serviceMode).severity(reason.getReason());
            EQLog.d("V3D-EQ-SCENARIO", "Won't start step for reason : " + reason.getReason());
            if(severity == 5) {
                String description = this.messageBuilder.describe(reason, state);
                sendResultAt(createKpi(serviceMode, waitTime, stepId, description), false, System.currentTimeMillis());
            }
            else {
                String description = this.messageBuilder.describe(reason, state);
                sendResultAt(createFailedKpi(serviceMode, waitTime, stepId, description), false, System.currentTimeMillis());
            }
        }
    }

    /**
     * Passes -1 as the execution time.
     */
    protected void sendResult(EQKpiInterface kpi, boolean isCritical) {
        sendResultAt(kpi, isCritical, -1L);
    }

    /**
     * Stamps the trigger event, then takes the critical path through checkKpi or dispatches a
     * retainable KPI. Scoring and shooter KPIs always reach notifyListener as they are; any other
     * KPI reaches it only when retained, and null otherwise. A non-null KPI must be an EQKpiBase
     * or the casts fail.
     */
    protected void sendResultAt(@Nullable EQKpiInterface kpi, boolean isCritical, long executionTime) {
        if(isBatterySupported()) {
            EQLog.v("BATTERY-CONSUMPTION", (batteryManager != null ? String.valueOf(batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW)) : null) + " microamperes");
        }
        if(kpi != null) {
            ((EQKpiBase)kpi).setEventId(triggerEvent);
        }
        boolean forDisk = this.kpiChecker.isRetainable(kpi);
        if(isCritical) {
            if(!checkKpi((EQKpiBase)kpi)) {
                return;
            }
        }
        else {
            if(forDisk) {
                notifyResult(kpi);
            }
        }

        if( kpi instanceof ScoringKpi || kpi instanceof ShooterKpi)
            notifyListener((EQKpiBase) kpi, executionTime);
        else
            // Other KPIs are forwarded only when retained
            notifyListener(forDisk ? (EQKpiBase) kpi : null, executionTime);
    }

    /**
     * Delivers to the scenario callback only while not canceled and then sets canceled, so at most
     * one call per executor reaches the callback; later calls, such as from a late location
     * request or timeout, are swallowed.
     */
    protected synchronized void notifyListener(@Nullable EQKpiBase kpi, long executionTime) {
        if(isBatterySupported()) {
            EQLog.v("BATTERY-CONSUMPTION", (batteryManager != null ? String.valueOf(batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW)) : null) + " microamperes");
            EQLog.v("BATTERY-CONSUMPTION", " Capacity : " + (batteryManager != null ? String.valueOf(batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER)) : null) + "microamperes");
            EQLog.v("BATTERY-CONSUMPTION", " Average : " + (batteryManager != null ? String.valueOf(batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE)) : null) + "microamperes");
        }

        ScenarioCallback callback = this.callback;
        if(callback != null && !canceled) {
            callback.onKpi(kpi, executionTime);
        }
        canceled = true;
    }

    /**
     * A negative step id is reported as 0.
     */
    protected void onStepProgress2(int stepId, int progress, EQRawDataBase kpi) {
        if(isBatterySupported()) {
            EQLog.v("BATTERY-CONSUMPTION", (batteryManager != null ? String.valueOf(batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW)) : null) + " microamperes");
        }
        ScenarioCallback callback = this.callback;
        if(callback != null) {
            callback.onStepData(stepId >= 0 ? stepId : 0, progress, kpi);
        }
    }

    @Deprecated
    protected void sendKpi(EQKpiBase kpi) {
        notifyListener(kpi, -1L);
    }

    /**
     * Needs the callback set by start; before that the call fails on a null callback, as does
     * forwardScan.
     */
    protected void forwardConfig(int nrStepId, StepConfig config) {
        callback.onConfig(nrStepId, config);
    }

    protected boolean forwardScan(int nrStepId, String config) {
        return callback.onScan(nrStepId, config);
    }

    /**
     * EventFilter callback for the IP_PUBLIC_CHANGED request made in registerIpListener; the event
     * is not inspected, runTest is posted to the handler with a device state built when the task
     * runs, and false is returned for every event.
     */
    @Override
    public boolean accept(EQKpiEventInterface eqKpiEvents) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                EQLog.v("V3D-EQ-SCENARIO", "onCollection finished");
                DeviceState state = createDoctor();
                runTest(serviceMode, waitTime, stepId, state);
            }
        });
        return false;
    }

    /**
     * Scan success and scan failure both lead to the same IP data request, so the scan outcome
     * does not stop the step.
     */
    @Override
    public void onScanComplete() {
        EQLog.v("V3D-EQ-SCENARIO", getClass().getName() + " onScanSuccess");
        registerIpListener();
    }

    @Override
    public void onScanError(@Nullable String errorReason) {
        EQLog.v("V3D-EQ-SCENARIO", getClass().getName() + ", onScanFailed for reason : " + errorReason);
        registerIpListener();
    }
}
