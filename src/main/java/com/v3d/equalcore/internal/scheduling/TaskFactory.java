/*
 * Builds the concrete Task2 instances the scheduler runs, choosing one from the runtime type of a
 * Criteria2 object. createTask tests the criteria against each known type in a fixed order and
 * hands it to one private builder. Most builders first turn the criteria into a model with a
 * mapper or converter, then combine that model with collaborators held in final fields: context,
 * counters, web service endpoints, KPI provider, looper and broadcast sender. The anonymous
 * filter, the SIM wrapper and the transition evaluator are built once in the constructor and
 * reused by the tasks that need them. Some builders return null: when no telephony service exists,
 * when the cube database throws NotInitializedException, or when a statistics count matches no
 * case. createTask passes that null on to its caller.
 */
package com.v3d.equalcore.internal.scheduling;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.inpc.server.BroadcastSender;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.boot.task.LocationBootTask;
import com.v3d.equalcore.internal.n.messages.ComlinkMessageService;
import com.v3d.equalcore.internal.n.messages.MessageFetchTask;
import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.kpi.call.CallConfig;
import com.v3d.equalcore.internal.scenario.criteria.ClusterStatusCriteria;
import com.v3d.equalcore.internal.scenario.criteria.GpsCriterion;
import com.v3d.equalcore.internal.scenario.criteria.NetworkCriterion;
import com.v3d.equalcore.internal.scenario.criteria.TbmGpsCounterCriteria;
import com.v3d.equalcore.internal.scenario.criteria.TbmGpsCriteria;
import com.v3d.equalcore.internal.scenario.criteria.group.CriteriaGroup;
import com.v3d.equalcore.internal.config.update.ConfigUpdateTask;
import com.v3d.equalcore.internal.config.update.ServerConfigUpdater;
import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.ScenarioConfig2;
import com.v3d.equalcore.internal.counters.InternalCounters;
import com.v3d.equalcore.internal.cube.exception.NotInitializedException;
import com.v3d.equalcore.internal.storage.CubeDatabaseManager;
import com.v3d.equalcore.internal.debug.upload.LogSendTask;
import com.v3d.equalcore.internal.eventquestionnaire.EventQuestionnaireTask;
import com.v3d.equalcore.internal.eventquestionnaire.support.EventTriggerMatcher;
import com.v3d.equalcore.internal.eventquestionnaire.support.FollowUpCounter;
import com.v3d.equalcore.internal.eventquestionnaire.support.SurveyController;
import com.v3d.equalcore.internal.eventquestionnaire.support.SurveyDisplayPolicy;
import com.v3d.equalcore.internal.eventquestionnaire.support.SurveyKpiReporter;
import com.v3d.equalcore.internal.eventquestionnaire.support.SurveyScheduler;
import com.v3d.equalcore.internal.transition.LastGpsHolder;
import com.v3d.equalcore.internal.transition.TransitionContextBuilder;
import com.v3d.equalcore.internal.transition.TransitionEvaluator;
import com.v3d.equalcore.internal.configuration.transition.ConfigTransitionTask;
import com.v3d.equalcore.internal.handsfreedetection.task.HandsFreeTask;
import com.v3d.equalcore.internal.kpi.postprocessing.KpiPostProcessingFileUtils;
import com.v3d.equalcore.internal.kpi.postprocessing.KpiPostProcessorEngine;
import com.v3d.equalcore.internal.kpi.postprocessing.task.KpiPostProcessingTask;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.prefs.PreferencesCache;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.provider.impl.sim.SimInformationWrapper;
import com.v3d.equalcore.internal.scenario.schedule.runner.ScenarioRunner;
import com.v3d.equalcore.internal.scheduling.criteria.ClusterScheduledTask;
import com.v3d.equalcore.internal.scheduling.criteria.ClusterScheduledTaskImpl;
import com.v3d.equalcore.internal.scheduling.criteria.Criteria2;
import com.v3d.equalcore.internal.scheduling.criteria.ExtendedCriteria;
import com.v3d.equalcore.internal.scheduling.criteria.GpsCriteria;
import com.v3d.equalcore.internal.scheduling.criteria.KpiCriteria;
import com.v3d.equalcore.internal.scheduling.criteria.MeasureCriteria;
import com.v3d.equalcore.internal.scheduling.criteria.RoamingCriteria;
import com.v3d.equalcore.internal.scheduling.criteria.RoamingIntervalCriteria;
import com.v3d.equalcore.internal.scheduling.criteria.RoamingModeCriteria;
import com.v3d.equalcore.internal.scheduling.criteria.ScenarioCriteria;
import com.v3d.equalcore.internal.scheduling.criteria.TbmTaskConfigA;
import com.v3d.equalcore.internal.scheduling.criteria.TbmTaskConfigB;
import com.v3d.equalcore.internal.scheduling.criteria.ThresholdCriteria;
import com.v3d.equalcore.internal.scheduling.criteria.TimerCriteria;
import com.v3d.equalcore.internal.scheduling.criteria.UrlCriteria;
import com.v3d.equalcore.internal.scheduling.mapper.AlignedTaskMapper;
import com.v3d.equalcore.internal.scheduling.mapper.DelayedTaskMapper;
import com.v3d.equalcore.internal.scheduling.mapper.DozeTaskMapper;
import com.v3d.equalcore.internal.scheduling.mapper.EventTaskMapper;
import com.v3d.equalcore.internal.scheduling.mapper.InstantTaskMapper;
import com.v3d.equalcore.internal.scheduling.mapper.MeasureTaskConverter;
import com.v3d.equalcore.internal.scheduling.mapper.MeasureTaskMapper;
import com.v3d.equalcore.internal.scheduling.mapper.NetworkTaskConverter;
import com.v3d.equalcore.internal.scheduling.mapper.ProbeTaskMapper;
import com.v3d.equalcore.internal.scheduling.mapper.ScenarioTaskMapper;
import com.v3d.equalcore.internal.scheduling.mapper.ServiceTaskMapper;
import com.v3d.equalcore.internal.scheduling.converter.MinimumLatencyConverter;
import com.v3d.equalcore.internal.scheduling.converter.alternate.AlternateLatencyConverter;
import com.v3d.equalcore.internal.scheduling.converter.variant.VariantLatencyConverter;
import com.v3d.equalcore.internal.services.application.statistics.task.GenerateKpisTask;
import com.v3d.equalcore.internal.services.application.statistics.task.MidnightTask;
import com.v3d.equalcore.internal.services.application.statistics.task.StatisticsTask;
import com.v3d.equalcore.internal.services.application.statistics.task.UpdateProvidersTask;
import com.v3d.equalcore.internal.services.event.questionnaire.followup.FollowUpEventQuestionnaireWrapper;
import com.v3d.equalcore.internal.services.netstat.JsonFileStore;
import com.v3d.equalcore.internal.spooler.KpiSpooler2;
import com.v3d.equalcore.internal.spooler.PendingKpiStore;
import com.v3d.equalcore.internal.spooler2.DataSpooler;
import com.v3d.equalcore.internal.spooler2.SpoolerTask;
import com.v3d.equalcore.internal.ticket.update.TicketUpdateTask;
import com.v3d.equalcore.internal.ticket.update.TicketUpdater;
import com.v3d.equalcore.internal.timebasedmonitoring.TbmDataPersister;
import com.v3d.equalcore.internal.timebasedmonitoring.alarm.BatteryAlarmTask;
import com.v3d.equalcore.internal.timebasedmonitoring.alarm.DatAlarmTask;
import com.v3d.equalcore.internal.timebasedmonitoring.alarm.RatAlarmTask;
import com.v3d.equalcore.internal.timebasedmonitoring.battery.TbmBatterySession;
import com.v3d.equalcore.internal.timebasedmonitoring.dat.TbmDatSlotHandler;
import com.v3d.equalcore.internal.timebasedmonitoring.dat.aggregation.DatKpiStore;
import com.v3d.equalcore.internal.timebasedmonitoring.dat.aggregation.DatTbmProvider;
import com.v3d.equalcore.internal.timebasedmonitoring.rat.RatTbmMonitor;
import com.v3d.equalcore.internal.timebasedmonitoring.rat.aggregation.RatTbmDataProvider;
import com.v3d.equalcore.internal.timebasedmonitoring.rat.aggregation.RatTbmTable;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;
import com.v3d.equalcore.internal.webservice.WebServiceRegistry;
import com.v3d.equalcore.internal.webservice.endpoint.KpiUploader;
import com.v3d.equalcore.internal.webservice.endpoint.MessageWebService;
import com.v3d.equalcore.internal.webservice.endpoint.TraceEndPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Use this helper class when necessary to create specific task.
 */
public class TaskFactory {

    /**
     * Context used to instantiate new components.
     */
    @NonNull
    private final Context context;

    /**
     * Configuration of the library.
     */
    @NonNull
    private final DefaultConfig customerConfig;

    /**
     * Registry handed to most tasks; it also supplies the network state, the hands-free detection
     * service and the provider manager read by individual builders.
     */
    @NonNull
    private final ManagerRegistry coreProvider;

    /**
     * KPI provider given to nearly every task; inside createDatTask a local variable of the same
     * name hides it, so that method reaches it as this.provider.
     */
    @NonNull
    private final KpiProviderService provider;

    /**
     * Supplies a separate counter for each task kind (configuration, debug, spooler, message,
     * battery, RAT, DAT, ticket, application statistics, post-processing); both config builders
     * share the configuration counter.
     */
    @NonNull
    private final InternalCounters storage;

    /**
     * A collection of usable endpoints.
     */
    @NonNull
    private final WebServiceRegistry cubeEnvironment;

    /**
     * Passed only to the DataSpooler built in createKpiTask.
     */
    @NonNull
    private final KpiSpooler2 settings;

    /**
     * Given to both the config transition task and the config update task.
     */
    @NonNull
    private final KernelManager measurementCollector;

    /**
     * Handed to the scenario, location boot, log send, spooler and message components so their
     * work runs on this looper.
     */
    @NonNull
    private final Looper looper;

    /**
     * Passed to the message service and the ticket updater.
     */
    @NonNull
    private final BroadcastSender serverBinder;

    /**
     * Forwarded, together with enableTracing, only to the DataSpooler.
     */
    private final boolean enableLogging;

    private final boolean enableTracing;

    /**
     * Filter built from the customer configuration, used to anonymize data.
     */
    @NonNull
    private final KpiAnonymousFilter anonymousFilter;

    /**
     * Gives access to the SIM identifiers of the device.
     */
    @NonNull
    private final SimInformationWrapper simProvider;

    /**
     * One evaluator built in the constructor and shared by every ServerConfigUpdater this factory
     * creates, so config transition and config update tasks read the same instance.
     */
    @NonNull
    private TransitionEvaluator eventAggregator;

    /**
     * Default constructor for this task factory.
     * @param context   context used to instantiate new components.
     * @param customerConfig    gives settings for the anonymous filter.
     * @param looper    looper given to the created tasks.
     */
    public TaskFactory(@NonNull Context context,
                       @NonNull DefaultConfig customerConfig,
                       @NonNull ManagerRegistry coreProvider,
                       @NonNull KpiProviderService provider,
                       @NonNull InternalCounters storage,
                       @NonNull WebServiceRegistry cubeEnvironment,
                       @NonNull KpiSpooler2 settings,
                       @NonNull KernelManager measurementCollector,
                       @NonNull Looper looper,
                       @NonNull BroadcastSender serverBinder,
                       boolean enableLogging,
                       boolean enableTracing){
        this.context = context;
        this.customerConfig = customerConfig;
        this.coreProvider = coreProvider;
        this.provider = provider;
        this.storage = storage;
        this.cubeEnvironment = cubeEnvironment;
        this.settings = settings;
        this.measurementCollector = measurementCollector;
        this.looper = looper;
        this.serverBinder = serverBinder;
        this.enableLogging = enableLogging;
        this.enableTracing = enableTracing;
        // The filter has to exist before the next line, because SimInformationWrapper takes it as
        // a constructor argument.
        this.anonymousFilter = new KpiAnonymousFilter(customerConfig.isAnonymous(), customerConfig.getNonAnonymizedFields());
        // Anonymized SIM access used by the battery, RAT and DAT builders to find the SIMs to
        // monitor.
        this.simProvider = new SimInformationWrapper(context, anonymousFilter);
        // The GPS source is the instance returned by LastGpsHolder.getInstance(), not a holder
        // created for this factory.
        this.eventAggregator = new TransitionEvaluator(new TransitionContextBuilder(context, provider, coreProvider), LastGpsHolder.getInstance());
    }

    /**
     * Create a task according to the given criteria.
     * Ensure to only give instance of {@link Criteria2}.
     * @param criteria  the criteria to be used to create a new task instance.
     * @param <T>   type of the task to be created.
     * @return  the newly created task instance, null otherwise.
     */
    @Nullable
    public <T extends Task2> T createTask(Criteria2 criteria) {
        // Debug logs
        if (criteria instanceof UrlCriteria){
            // The cast to T is unchecked; if the caller's T does not match the built type, the
            // ClassCastException is raised where the caller assigns the result, not here.
            return (T)createDebugTask((UrlCriteria) criteria);
        }
        // KPI spooler
        if (criteria instanceof RoamingIntervalCriteria){
            return (T)createKpiTask((RoamingIntervalCriteria) criteria);
        }
        // Config transition
        if (criteria instanceof  ClusterScheduledTaskImpl){
            // This test must stay ahead of the ClusterScheduledTask test below; as written, a
            // ClusterScheduledTaskImpl instance always becomes a ConfigTransitionTask and never
            // reaches createCellTask.
            return (T)createRoutineTask((ClusterScheduledTaskImpl) criteria);
        }
        // Config update
        if (criteria instanceof ClusterScheduledTask){
            // Reached only by ClusterScheduledTask instances that are not
            // ClusterScheduledTaskImpl; they produce a ConfigUpdateTask.
            return (T)createCellTask((ClusterScheduledTask) criteria);
        }
        // Location boot
        if (criteria instanceof GpsCriteria){
            return (T)createBootTask((GpsCriteria) criteria);
        }
        // Application scenario
        if (criteria instanceof ScenarioCriteria){
            return (T)createScenarioTask((ScenarioCriteria) criteria);
        }
        // Follow-up task
        if (criteria instanceof MeasureCriteria){
            return (T)createFollowUpTask((MeasureCriteria) criteria);
        }
        // Handsfree
        if (criteria instanceof TimerCriteria){
            return (T)createHandsFreeTask((TimerCriteria) criteria);
        }
        // Ticket updater
        if (criteria instanceof RoamingModeCriteria){
            return (T)createTicketTask((RoamingModeCriteria) criteria);
        }
        // Messages
        if (criteria instanceof RoamingCriteria){
            return (T)createMessageTask((RoamingCriteria) criteria);
        }
        // Periodic statistics processing
        if (criteria instanceof ExtendedCriteria){
            return (T)createStatisticsTask((ExtendedCriteria) criteria);
        }
        // TBM Battery
        if (criteria instanceof KpiCriteria){
            // createBatteryTask returns null when the telephony service is missing, so this branch
            // can yield null.
            return (T) createBatteryTask((KpiCriteria) criteria);
        }
        // TBM RAT
        if (criteria instanceof TbmTaskConfigB){
            // May yield null, either because the telephony service is missing or because the cube
            // database is not initialized.
            return (T) createRatTask((TbmTaskConfigB) criteria);
        }
        // TBM DAT
        if (criteria instanceof TbmTaskConfigA){
            return (T)createDatTask((TbmTaskConfigA) criteria);
        }
        // Kpi post processing
        if (criteria instanceof ThresholdCriteria){
            // Only the type of the criteria decides this branch; none of its values reach the
            // post-processing task.
            return (T)createPostProcessingTask();
        }
        // Reached by any criteria type not tested above, and by a null criteria, because
        // instanceof is false for null.
        return null;
    }

    /**
     * Builds the questionnaire task from one instant criteria group plus the support objects for
     * display, triggering, KPI reporting and scheduling.
     */
    @NonNull
    private EventQuestionnaireTask createFollowUpTask(MeasureCriteria cr){
        SurveyDisplayPolicy displayPolicy = new SurveyDisplayPolicy();
        SurveyController controller = new SurveyController(coreProvider);
        // The file name is fixed, so every follow-up task built by any factory reads and writes
        // the same JSON file.
        FollowUpCounter counter = new FollowUpCounter(new JsonFileStore<>(context, "com.v3d.equalcore.persister_follow_up_event_questionnaires.json"));
        EventTriggerMatcher triggerMatcher = new EventTriggerMatcher(provider);
        SurveyKpiReporter surveyKpiReporter = new SurveyKpiReporter(coreProvider, provider);
        SurveyScheduler surveyScheduling = new SurveyScheduler();

        InstantTaskMapper mapper = new InstantTaskMapper();
        CriteriaGroup criteriaGroups = mapper.toInstantModel(cr);

        // loadCounter runs first as the argument, so the follow-up is registered against the
        // counter state already persisted; the returned wrapper is the one the task receives.
        FollowUpEventQuestionnaireWrapper followUp = counter.addFollowUp(criteriaGroups, counter.loadCounter());
        return new EventQuestionnaireTask(criteriaGroups, controller, displayPolicy, counter, triggerMatcher, surveyKpiReporter, surveyScheduling, followUp);
    }

    /**
     * Built like createCellTask, with two differences: MeasureTaskMapper produces the model and
     * the updater goes into a ConfigTransitionTask.
     */
    @NonNull
    private ConfigTransitionTask createRoutineTask(ClusterScheduledTaskImpl cr){
        MeasureTaskMapper mapper = new MeasureTaskMapper();
        ClusterStatusCriteria model = mapper.toMeasureModel(cr);

        // Pending KPIs are kept in the spooler folder that KpiSpooler2 reports for this context.
        PendingKpiStore store = new PendingKpiStore(context, KpiSpooler2.getSpoolerFolder(context));
        // The updater shares the configuration counter, the evaluator and the anonymous filter
        // with any updater built by createCellTask.
        ServerConfigUpdater updater = new ServerConfigUpdater(context, storage.getConfigurationCounter(), model, eventAggregator, customerConfig, provider, coreProvider.getNetworkState(), store, anonymousFilter);
        return new ConfigTransitionTask(updater, measurementCollector, coreProvider);
    }

    @NonNull
    private ScenarioRunner createScenarioTask(ScenarioCriteria cr){
        ScenarioTaskMapper mapper = new ScenarioTaskMapper();
        ScenarioConfig2 model = mapper.toScenarioConfig(cr);

        // Scenario state is read from the preferences store named "scenario_manager", so every
        // scenario runner shares that store.
        PreferencesCache cacheStore = new PreferencesCache(context);
        // The permission checker gets the application context instead of the factory's context.
        return new ScenarioRunner(context,
                model,
                cacheStore.getStore("scenario_manager"),
                new PermissionChecker(context.getApplicationContext()),
                anonymousFilter,
                coreProvider,
                provider,
                looper);
    }

    @NonNull
    private HandsFreeTask createHandsFreeTask(TimerCriteria cr) {
        NetworkTaskConverter converter = new NetworkTaskConverter();
        converter.toNetworkModel(cr);
        // The task receives only the hands-free detection service from the registry; no value
        // taken from the criteria is passed to it.
        return new HandsFreeTask(coreProvider.getHandsFreeDetectionService());
    }

    @NonNull
    private LocationBootTask createBootTask(GpsCriteria cr){
        EventTaskMapper mapper = new EventTaskMapper();
        // The event model built from the GPS criteria goes to the boot task with the registry,
        // provider and looper.
        return new LocationBootTask(coreProvider, provider, mapper.toEventModel(cr), looper);
    }

    @NonNull
    private LogSendTask createDebugTask(UrlCriteria cr) {
        // Logs are read from a "logs" folder under the app's private files directory.
        File logDirectory = new File(context.getFilesDir() + "/logs");
        // The "trace" service is cast to TraceEndPoint; a registry entry of another type would
        // throw ClassCastException here.
        return new LogSendTask(storage.getDebugCounter(), (TraceEndPoint) cubeEnvironment.getService("trace"), logDirectory, looper);
    }

    @NonNull
    private SpoolerTask createKpiTask(RoamingIntervalCriteria cr) {
        ServiceTaskMapper mapper = new ServiceTaskMapper();
        // The criteria becomes a NetworkCriterion model that drives the DataSpooler.
        NetworkCriterion model = mapper.toServiceModel(cr);
        // The "kpi" endpoint is cast to KpiUploader; the spooler also receives the KpiSpooler2
        // field and both flags.
        DataSpooler spooler = new DataSpooler(context, storage.getSpoolerCounter(), (KpiUploader)cubeEnvironment.getService("kpi"), model, settings, coreProvider, enableLogging, enableTracing, looper);
        return new SpoolerTask(spooler);
    }

    @NonNull
    private MessageFetchTask createMessageTask(RoamingCriteria cr) {
        ProbeTaskMapper mapper = new ProbeTaskMapper();
        // The model type is written with its full package because the simple name RoamingCriteria
        // already refers to the imported scheduling criteria class.
        com.v3d.equalcore.internal.scenario.criteria.RoamingCriteria model = mapper.toProbeModel(cr);
        // The "message" endpoint is cast to MessageWebService; the service also gets the message
        // counter and the broadcast sender.
        final ComlinkMessageService service = new ComlinkMessageService(context, model, (MessageWebService)cubeEnvironment.getService("message"), provider, coreProvider, storage.getMessageCounter(), looper, serverBinder);
        return new MessageFetchTask(service);
    }

    @Nullable
    private BatteryAlarmTask createBatteryTask(KpiCriteria cr){
        AlternateLatencyConverter converter = new AlternateLatencyConverter();
        // The criteria becomes a GpsCriterion model that configures the battery session.
        GpsCriterion model = converter.toJobData(cr);

        final TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // When getSystemService returns null for telephony, no session is created and the method
        // returns null.
        if(telephonyManager != null){
            // Selects the SIM by MCC and falls back to SimIdentifier.empty, so the session always
            // has some identifier even when no SIM matches.
            SimIdentifier simId = simProvider.getSimByMcc().orElse(SimIdentifier.empty);
            // Battery data uses the single key "TBM_BATTERY"; RAT and DAT instead use one key per
            // SIM slot.
            TbmDataPersister persister = new TbmDataPersister(context, "TBM_BATTERY");
            TbmBatterySession session = new TbmBatterySession(simId, persister, model, provider, storage.getBatteryCounter());
            return new BatteryAlarmTask(session, EQKpiBuilder.getInstance(), provider);
        }
        return null;
    }

    @Nullable
    private RatAlarmTask createRatTask(TbmTaskConfigB cr){
        VariantLatencyConverter converter = new VariantLatencyConverter();
        TbmGpsCounterCriteria model = converter.toJobData(cr);

        final TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if(telephonyManager != null){
            try{
                // Obtaining the cube database can throw NotInitializedException; the catch below
                // logs a warning and the method then returns null.
                RatTbmDataProvider dataProvider = new RatTbmDataProvider(CubeDatabaseManager.getInstance().getSdkCubeDatabase().getTable(RatTbmTable.class));
                List<RatTbmMonitor> handlers = new ArrayList<>();
                // Builds one monitor per SIM. With no SIM identifiers the list stays empty and a
                // RatAlarmTask with no monitors is still returned.
                for(SimIdentifier id : simProvider.getSimIdentifiers()){
                    // Each slot gets its own persisted store; for example, slot index 1 gives the
                    // key "TBM_RAT_1".
                    TbmDataPersister persister = new TbmDataPersister(context, "TBM_RAT_" + id.getSlotIndex());
                    // Every monitor shares the same model, RAT counter and database-backed data
                    // provider; only the SIM identifier and persister differ.
                    RatTbmMonitor monitor = new RatTbmMonitor(id, persister, model, provider, storage.getRatCounter(), dataProvider);
                    handlers.add(monitor);
                }
                return new RatAlarmTask(handlers, EQKpiBuilder.getInstance(), provider);
            } catch (NotInitializedException e) {
                EQLog.w("V3D-EQ-MANAGER", e.getMessage());
            }
        }
        return null;
    }

    @Nullable
    private DatAlarmTask createDatTask(TbmTaskConfigA cr){
        MinimumLatencyConverter converter = new MinimumLatencyConverter();
        // The criteria becomes a TbmGpsCriteria model that every slot handler shares.
        TbmGpsCriteria model = converter.toJobData(cr);

        final TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if(telephonyManager != null){
            try{
                // This local provider is the DAT table provider and hides the KPI provider field
                // for the rest of the try block.
                DatTbmProvider provider = new DatTbmProvider(CubeDatabaseManager.getInstance().getSdkCubeDatabase().getTable(DatKpiStore.class));
                List<TbmDatSlotHandler> handlers = new ArrayList<>();
                for(SimIdentifier id : simProvider.getSimIdentifiers()){
                    // Per-slot store key; for example, slot index 0 gives "TBM_DAT_0".
                    TbmDataPersister persister = new TbmDataPersister(context, "TBM_DAT_" + id.getSlotIndex());
                    // Handlers take the registry's provider manager and the local DAT provider,
                    // not the KPI provider field.
                    TbmDatSlotHandler handler = new TbmDatSlotHandler(id, persister, model, coreProvider.getProviderManager(), storage.getDatCounter(), provider);
                    handlers.add(handler);
                }
                // this.provider is needed to pass the KPI provider field, because the plain name
                // here refers to the local DAT provider.
                return new DatAlarmTask(handlers, EQKpiBuilder.getInstance(), this.provider);
            } catch (NotInitializedException e) {
                EQLog.w("V3D-EQ-MANAGER", e.getMessage());
            }
        }
        return null;
    }

    @NonNull
    private ConfigUpdateTask createCellTask(ClusterScheduledTask cr){
        MeasureTaskConverter converter = new MeasureTaskConverter();
        // MeasureTaskConverter turns the criteria into the model, where createRoutineTask uses
        // MeasureTaskMapper instead.
        ClusterStatusCriteria model = converter.toMeasureModel(cr);
        // Builds a fresh PendingKpiStore on the same spooler folder that createRoutineTask uses.
        PendingKpiStore store = new PendingKpiStore(context, KpiSpooler2.getSpoolerFolder(context));
        ServerConfigUpdater updater = new ServerConfigUpdater(context, storage.getConfigurationCounter(), model, eventAggregator, customerConfig, provider, coreProvider.getNetworkState(), store, anonymousFilter);
        return new ConfigUpdateTask(updater, measurementCollector, coreProvider);
    }

    @NonNull
    private TicketUpdateTask createTicketTask(RoamingModeCriteria cr) {
        // The criteria goes to the updater unchanged, with no mapper step, together with the
        // ticket counter and the broadcast sender.
        TicketUpdater ticketUpdater = new TicketUpdater(context, cr, storage.getTicketCounter(), provider, coreProvider, serverBinder);
        return new TicketUpdateTask(ticketUpdater);
    }

    @Nullable
    private StatisticsTask createStatisticsTask(@NonNull  ExtendedCriteria cr) {
        StatisticsTask task = null;
        // The count picks the task kind: 0 gives UpdateProvidersTask, 1 GenerateKpisTask and 2
        // MidnightTask. Any other value matches no case, so task stays null and null is returned.
        switch (cr.getCount()){
            case 0: {
                AlignedTaskMapper mapper = new AlignedTaskMapper();
                CallConfig model = mapper.toCallConfig(cr);
                // All three statistics tasks share the application statistics counter and the cube
                // database; only the mapper and task class change from case to case.
                task = new UpdateProvidersTask(context, storage.getApplicationStatisticsCounter(), model, provider, anonymousFilter, CubeDatabaseManager.getInstance().getSdkCubeDatabase());
                break;
            }
            case 1: {
                DelayedTaskMapper mapper = new DelayedTaskMapper();
                CallConfig model = mapper.toCallConfig(cr);
                task = new GenerateKpisTask(context, storage.getApplicationStatisticsCounter(), model, provider, anonymousFilter, CubeDatabaseManager.getInstance().getSdkCubeDatabase());
                break;
            }
            case 2: {
                DozeTaskMapper mapper = new DozeTaskMapper();
                CallConfig model = mapper.toCallConfig(cr);
                task = new MidnightTask(context, storage.getApplicationStatisticsCounter(), model, provider, anonymousFilter, CubeDatabaseManager.getInstance().getSdkCubeDatabase());
                break;
            }
        }
        return task;
    }

    @NonNull
    private KpiPostProcessingTask createPostProcessingTask() {
        // The file utilities and the engine are built fresh for each call; the engine uses the
        // post-processing counter and the shared anonymous filter.
        return new KpiPostProcessingTask(new KpiPostProcessingFileUtils(context),
                new KpiPostProcessorEngine(storage.getPostProcessingCounter(), context, anonymousFilter, coreProvider));
    }
}
