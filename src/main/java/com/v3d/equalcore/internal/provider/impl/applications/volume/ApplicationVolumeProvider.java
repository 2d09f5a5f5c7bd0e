/*
 * Produces per-application data volume. Enabling it starts a dedicated handler thread and builds
 * an action handler plus a trigger manager that posts trigger data for each SIM identifier; the
 * collected inputs come back through onNewDataCollected and onError. Inputs are stored in the
 * volume cube, which is obtained when the SDK cube database reports readiness and is read back by
 * getEventsBetween. When the statistics store exists, each input except those named DURATION is
 * also converted into a statistics row and dispatched as an EVENT_APP_VOLUME event. onEnable and
 * onDisable are synchronized and gated by the running flag, and clearHistory forces a blocking
 * collection for each SIM.
 */
package com.v3d.equalcore.internal.provider.impl.applications.volume;

import android.content.Context;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.location.client.LocationClient;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.cube.exception.NotInitializedException;
import com.v3d.equalcore.internal.cube.CubeProvider.CubeListener;
import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.criteria.TimedCriteria;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.provider.EventHistory;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.TimedCriteriaKpiProvider;
import com.v3d.equalcore.internal.provider.events.EQVolumePerApplicationChanged;
import com.v3d.equalcore.internal.provider.impl.applications.trigger.TriggerDataFactory;
import com.v3d.equalcore.internal.provider.impl.applications.trigger.TriggerDataManager;
import com.v3d.equalcore.internal.provider.impl.applications.trigger.TriggerListFactory;
import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.ApplicationVolumeCube;
import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.bucket.ApplicationVolumeBucket;
import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.bucket.VolumeChangedMapper;
import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.model.input.ApplicationVolumeInput;
import com.v3d.equalcore.internal.provider.impl.applications.volume.g.c.ParserSelector;
import com.v3d.equalcore.internal.provider.impl.applications.volume.g.c.SnapshotParser;
import com.v3d.equalcore.internal.provider.impl.applications.volume.g.d.SnapshotStore;
import com.v3d.equalcore.internal.provider.impl.sim.SimInformationWrapper;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.provider.status.sim.SimIdentifierProvider;
import com.v3d.equalcore.internal.provider.status.sim.trigger.TriggerHandler;
import com.v3d.equalcore.internal.storage.CubeDatabaseManager;
import com.v3d.equalcore.internal.storage.cube.CubeDatabase;
import com.v3d.equalcore.internal.storage.cube.SdkCubeDatabase;
import com.v3d.equalcore.internal.services.application.statistics.cube.ApplicationStatisticsCubeUserInterface;
import com.v3d.equalcore.internal.services.application.statistics.cube.insertion.CubeInsertionModel;
import com.v3d.equalcore.internal.services.application.statistics.store.ApplicationStatisticsStore;
import com.v3d.equalcore.internal.services.application.statistics.store.convert.ApplicationEventConverter;
import com.v3d.equalcore.internal.utils.TimeUtils;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * provider to compute volume consumed per application
 */
public class ApplicationVolumeProvider extends TimedCriteriaKpiProvider<TimedCriteria> implements CubeListener, ApplicationVolumeCallback, EventHistory<ApplicationVolumeBucket> {


    /**
     * debug tag
     */
    final static String TAG = "V3D-APP-STATS";
    /**
     * thread of execution
     */
    @Nullable
    private VolumeHandlerThread volumeThread;
    /**
     * cube manager
     */
    @NonNull
    private final SdkCubeDatabase cubeManager;
    /**
     * current volume cube
     */
    @Nullable
    private ApplicationVolumeCube volumeCube;
    /**
     * manage trigger
     */
    @Nullable
    @VisibleForTesting
    TriggerDataManager triggerManager;
    /**
     * trigger callback
     */
    @Nullable
    private ApplicationVolumeActionHandler actionHandler;
    /**
     * parser provider
     */
    @NonNull
    private final ParserSelector parserProvider;
    /**
     * kpi provider interface
     */
    @NonNull
    private final KpiProviderService provider;
    /**
     * android sim information (sim id)
     */
    @NonNull
    private final SimInformationWrapper simInfo;
    /**
     * subscription information
     */
    @NonNull
    private final List<SimIdentifier> simIdentifiers = new ArrayList<>();

    /**
     * store all application information in cube
     */
    @Nullable
    private ApplicationStatisticsStore statisticsWriter;

    /**
     * cube mapper
     */
    @NonNull
    private final ApplicationEventConverter cubeMapper;

    /**
     *  sim subscription mapper
     */
    @NonNull
    private final VolumeChangedMapper statisticsMapper;

    /**
     * class creator
     */
    public ApplicationVolumeProvider(@NonNull final Context context,
                                     @NonNull final TimedCriteria timedCriteria,
                                     @NonNull final KernelManager kernelManager,
                                     @NonNull final PermissionChecker permissionChecker,
                                     @NonNull final KpiProviderService.SnapshotCallback callback,
                                     @NonNull final KpiProviderService kpiProviderService,
                                     @NonNull final LocationClient locationClient,
                                     @NonNull final Looper kernelUpdateLooper) {
        super(context, timedCriteria, kernelManager, permissionChecker, kpiProviderService,
                locationClient, kernelUpdateLooper, callback, 2);

        provider = kpiProviderService;
        simInfo = new SimIdentifierProvider(context, new KpiAnonymousFilter(false, Collections.emptyList()));
        cubeManager = CubeDatabaseManager.getInstance().getSdkCubeDatabase();
        // Registering here lets onCubesReady load volumeCube even before onEnable runs.
        cubeManager.addListener(this);
        // The mapper resolves subscription ids for the inputs it converts into volume-changed
        // events.
        statisticsMapper = new VolumeChangedMapper(new SimSubscriptionResolver(context));
        cubeMapper = new ApplicationEventConverter();
        parserProvider = new ParserSelector(context);
    }

    @Override
    @NonNull
    public ArrayList<ApplicationVolumeBucket> getEventsBetween(final long timeStart, final long timeEnd) {
        EQLog.i(TAG, "Select bucket from application volume between " + TimeUtils.formatTimestamp(timeStart, Locale.FRENCH) + " and " + TimeUtils.formatTimestamp(timeEnd, Locale.FRENCH));
        // The field is read once into a local so that onDisable nulling it cannot change it
        // between the check and the use. Before the cubes are ready the result is an empty list.
        final ApplicationVolumeCube cube = volumeCube;
        return cube == null ? new ArrayList<>(0) : cube.createTable().getVolumeRecords(timeStart, timeEnd);
    }

    @Override
    public void onDatabaseReady(final SQLiteDatabase database) { /*Not implemented*/}

    /**
     * thread handling volume data
     */
    private static class VolumeHandlerThread extends HandlerThread {
        VolumeHandlerThread() {
            super("ApplicationVolumeProvider");
        }
    }

    @Override
    public void onCubesReady() {
        try {
            // The table is loaded only while volumeCube is null. After onDisable clears it, the
            // next ready call reloads it and also registers another statistics listener.
            if (volumeCube == null) {
                volumeCube = cubeManager.getTable(ApplicationVolumeCube.class);
                final CubeDatabase cubeDatabase = CubeDatabaseManager.getInstance().getCubeDatabase();
                // The statistics store is created only when this second database is ready and the
                // config is enabled; until then onNewDataCollected writes to the volume cube only.
                cubeDatabase.addListener(new CubeListener() {
                    @Override
                    public void onCubesReady() {
                        try {
                            final ApplicationStatisticsCubeUserInterface statisticsCube = cubeDatabase.getTable(ApplicationStatisticsCubeUserInterface.class);
                            if (getConfig().isEnabled()) {
                                statisticsWriter = new ApplicationStatisticsStore(statisticsCube);
                            }
                        } catch (final NotInitializedException e2) {
                            EQLog.e(TAG, e2 + " " + e2.getMessage());
                        }
                    }

                    @Override
                    public void onDatabaseReady(final SQLiteDatabase database) { /*Not implemented*/}
                });
            }
        } catch (final NotInitializedException e1) {
            // On failure volumeCube stays null, so collected inputs are not stored and
            // getEventsBetween returns an empty list.
            EQLog.e(TAG, e1 + " " + e1.getMessage());
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        EQLog.i(TAG, "alertPermissionsChange()");
        // Missing permissions lead to onDisable, which does nothing unless the provider is
        // running.
        if (permissionChecker.hasPermissions(getRequiredPermissions2())) {
            this.onEnable();
        } else {
            this.onDisable();
        }
    }

    /**
     * events produced by this provider
     */
    @Nullable
    @Override
    public HashSet<EQKpiEvents> getSupportedEvents() {
        // The set holds exactly one event type, the one dispatched from onNewDataCollected.
        return new HashSet<EQKpiEvents>(){{
            add(EQKpiEvents.EVENT_APP_VOLUME);
        }};
    }

    /**
     * this provider has no dependencies
     */
    @Nullable
    @Override
    public ArrayList<Class<? extends EQKpiInterface>> getDependencies() {
        // Null rather than an empty list signals that there are no dependencies.
        return null;
    }

    @Override
    public boolean isSupported(@NonNull final EQKpiInterface dataKpi) {
        // The three KPI hooks below always throw, so KPIs cannot be checked, released or enriched
        // through this provider.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isReleasable(@NonNull final EQKpiInterface dataKpi) {
        throw new UnsupportedOperationException();
    }

    @Override
    public EQKpiInterface enrichKpi(final EQKpiInterface dataKpi) {
        throw new UnsupportedOperationException();
    }

    @Override
    public synchronized void onEnable() {
        // Setup runs only while not running. If the config is inactive or no parser exists, the
        // thread and handler are still created but running stays false, so a later call builds
        // them again.
        if (!running.get()) {
            cubeManager.addListener(ApplicationVolumeProvider.this);
            // The thread must be started before getLooper, which waits until the thread's looper
            // is prepared.
            volumeThread = new VolumeHandlerThread();
            volumeThread.start();
            // snapshot store
            final SnapshotStore dailySnapshotStore = new SnapshotStore(appContext.getFilesDir());
            // The strict flag is passed here as the data-SIM option and below as the
            // bearer-generation flag.
            actionHandler = new ApplicationVolumeActionHandler(volumeThread.getLooper(), appContext, dailySnapshotStore, getConfig().isStrict(), ApplicationVolumeProvider.this);
            final SnapshotParser parser = parserProvider.createParser();
            // Tethering is always on. Roaming is on only when a parser exists and either its
            // parsing method is not 3 or the API level is below 24. The config count becomes the
            // data trigger mode, where -1 disables the data trigger.
            final TriggerListFactory factory = new ApplicationTriggerFactory(
                    getAppContext(),
                    provider,
                    getConfig().isStrict(),
                    true,
                    parser != null && (parser.getParsingMethod() != 3 || Build.VERSION.SDK_INT < Build.VERSION_CODES.N),
                    getConfig().getCount(),
                    simInfo
            );
            // Identifiers are appended to the shared list; onDisable clears it only when the
            // config is active and the thread is alive.
            simIdentifiers.addAll(getImportance());
            triggerManager = new TriggerDataManager(factory,new TriggerDataFactory().buildTriggerDataBySlot(appContext,provider,simInfo), simInfo, simIdentifiers, actionHandler);
            if (getConfig().isActive() && parser != null) {
                for (final SimIdentifier identifier : simIdentifiers) {
                    // One priority-100 trigger per SIM is queued on the volume thread before the
                    // triggers start.
                    actionHandler.postPriority100(triggerManager.getTriggerData(identifier));
                }
                triggerManager.startAll();
                running.set(true);
                EQLog.i(TAG, "Service is started");
            } else {
                EQLog.i(TAG, "Service is disabled");
            }
        }
    }

    @Override
    public synchronized void onDisable() {
        if (running.get()) {
            EQLog.v(TAG, "stopProvider()");
            HandlerThread thread = volumeThread;
            // if provider is enable
            if (getConfig().isActive()) {
                final TriggerDataManager dataManager = triggerManager;
                if (dataManager != null) {
                    // Triggers are stopped before the final passes are posted, so no new trigger
                    // events follow them.
                    dataManager.stopAll();
                }
                if (thread != null && thread.isAlive()) {
                    final TriggerHandler handler = actionHandler;
                    if (handler != null) {
                        for (final SimIdentifier identifier : simIdentifiers) {
                            // One priority-1000 pass per SIM is queued before the thread is asked
                            // to quit.
                            handler.postPriority1000(triggerManager.getTriggerData(identifier));
                        }
                    }
                    simIdentifiers.clear();
                }
            }
            if (thread != null && thread.isAlive()) {
                // quitSafely, available from API 18, lets the messages already queued (including
                // the passes above) run before the looper stops, whereas quit discards pending
                // messages.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    thread.quitSafely();
                } else {
                    thread.quit();
                }
                // Clearing the cube reference makes onNewDataCollected store nothing afterwards
                // and lets the next onCubesReady reload the table.
                volumeCube = null;
            }
            running.set(false);
        }
    }

    @Override
    public void reset() {
        // clear cube content
        final ApplicationVolumeCube cube = volumeCube;
        if (cube != null) {
            cube.clear();
        }
    }

    /**
     * sim identifiers to collect; falls back to the empty identifier when subscriber info is missing
     *
     * @return list of sim identifiers
     */
    @NonNull
    @VisibleForTesting
    protected List<SimIdentifier> getImportance() {
        // The list is all-or-nothing: if any SIM lacks subscriber info, every SIM is dropped. For
        // example, two SIMs where one lacks it give [SimIdentifier.empty], and no SIMs also give
        // [SimIdentifier.empty], so the result always has at least one element.
        final List<SimIdentifier> simIdentifierList = new ArrayList<>(simInfo.getSimIdentifiers());
        boolean complete = true;
        for (SimIdentifier item : simIdentifierList) {
            if (!simInfo.hasSubscriberInfo(item)) {
                complete = false;
                break;
            }
        }
        // clear if sub info are missing
        if (!complete) {
            simIdentifierList.clear();
        }
        if (simIdentifierList.isEmpty()) {
            simIdentifierList.add(SimIdentifier.empty);
        }
        return simIdentifierList;
    }

    @Override
    public synchronized boolean onNewDataCollected(@NonNull final ArrayList<ApplicationVolumeInput> buckets) {
        EQLog.v(TAG, "onNewDataCollected()");
        boolean result = false;
        if (volumeCube != null) {
            EQLog.d(TAG, "Insert new buckets: " + buckets);
            // The returned value is only the cube store result and ignores the statistics write;
            // the action handler uses it to decide whether to save the snapshot.
            result = volumeCube.storeAll(buckets, "DATE");
            if (statisticsWriter != null) {
                final List<CubeInsertionModel> items = new ArrayList<>();
                for (final ApplicationVolumeInput input : buckets) {
                    // Inputs named DURATION are kept in the volume cube but produce neither a
                    // statistics row nor an event.
                    if (!"DURATION".equals(input.getAppName())) {
                        final EQVolumePerApplicationChanged change = statisticsMapper.map(input);
                        items.add(cubeMapper.convert(change));
                        // Each event is stamped with the current time rather than a time taken
                        // from the input.
                        dispatchEvent(EQKpiEvents.EVENT_APP_VOLUME, change, System.currentTimeMillis(), new EQSnapshotKpi());
                    }
                }
                // All rows from this batch are written in one call, after every event has been
                // dispatched.
                statisticsWriter.saveEvents(items);
            }
        }
        return result;
    }

    @Override
    public void onError(@Nullable Exception error, @NonNull String message) {
        // Only logs; nothing is retried, and the action handler saves no snapshot on this path.
        EQLog.w(TAG, "Error happens during collect: " + message + "(" + error + ")");
    }

    @Override
    public void clearHistory() {
        EQLog.v(TAG, "update volume information");
        // Local copies guard against onDisable or onEnable replacing the fields during the loop.
        final TriggerDataManager dataManager = triggerManager;
        if (dataManager != null) {
            // The stored identifiers are reused; when the list is empty, for example after
            // onDisable cleared it, they are recomputed.
            final List<SimIdentifier> identifiers = simIdentifiers.isEmpty() ? getImportance() : simIdentifiers;
            final ApplicationVolumeActionHandler handler = actionHandler;
            if (handler != null) {
                EQLog.v(TAG, "sim identifier: " + identifiers);
                for (final SimIdentifier identifier : identifiers) {
                    // Each call blocks until that SIM's priority-500 pass completes, so SIMs are
                    // collected one after another while the caller waits.
                    handler.dispatchPriority500(dataManager.getTriggerData(identifier));
                }
            }
        }
    }
}
