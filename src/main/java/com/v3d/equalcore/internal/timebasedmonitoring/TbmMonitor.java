/*
 * Base for per-SIM time-based monitors. Subclasses supply the name, the GPS configuration and the
 * snapshot handlers, and all heavy work runs as tasks on the shared executor. Starting takes a
 * first snapshot only when no usable persisted session exists. An alarm reloads the persisted
 * session, hands it to onSnapshot if it is under 24 hours old, then calls onSnapshotCells.
 * Stopping records a final snapshot and wipes the persisted data. A GPS request blocks its thread
 * on a latch until onKpisCollected fires or the search time runs out.
 */
package com.v3d.equalcore.internal.timebasedmonitoring;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.enums.EQSimStatus;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.scenario.criteria.BaseCriterion;
import com.v3d.equalcore.internal.scenario.criteria.GpsCriterion;
import com.v3d.equalcore.internal.cube.CubeTable;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.kpi.base.EQTbmKpi;
import com.v3d.equalcore.internal.kpisend.KpiDispatcher;
import com.v3d.equalcore.internal.kpisend.envelope.ResultEnvelope;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.timebasedmonitoring.gps.GpsCollector;
import com.v3d.equalcore.internal.timebasedmonitoring.gps.GpsKpiCallback;
import com.v3d.equalcore.internal.utils.TimeUtils;
import com.v3d.equalcore.internal.utils.concurrent.TaskExecutor;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Abstract class implementing basic tools to manage activity events
 */

public abstract class TbmMonitor<C extends BaseCriterion> implements GpsKpiCallback {

    /******************************************************************/
    /************ Parameters ******************************************/
    /******************************************************************/

    @NonNull
    final protected TaskExecutor executor;

    /**
     * stopMonitoring checks this against GpsCriterion to decide whether a final snapshot is stored
     * even when the SIM is not ready.
     */
    @NonNull
    final protected C config;

    /**
     * Null until the first requestGps. Each GPS request replaces it, and the GPS callback releases
     * it.
     */
    @Nullable
    protected CountDownLatch latch;

    /**
     * When null, dispatchKpi and dispatchKpiUpdate do nothing.
     */
    @Nullable
    final protected TbmSource listener;

    @NonNull
    protected SimIdentifier simId;

    @NonNull
    final protected GpsCollector gpsRequester;

    @NonNull
    final protected KpiProviderService eventProvider;

    @NonNull
    final protected EQKpiBuilder kpiRegistry;

    @NonNull
    final protected TbmDataPersister persister;

    /**
     * getGpsConfig and getTbmName are called here, before any subclass constructor body runs, so
     * their overrides must not depend on fields the subclass sets. simId is assigned first because
     * the collector name uses its slot index.
     */
    protected TbmMonitor (@NonNull SimIdentifier simId,
                          @NonNull TbmDataPersister persister,
                          @NonNull C config,
                          @NonNull KpiProviderService eventProvider,
                          @NonNull TaskExecutor executor,
                          @Nullable TbmSource listener)  {
        this.simId = simId;
        this.config = config;
        this.persister = persister;
        this.eventProvider = eventProvider;

        // Prepare gps requester
        gpsRequester = new GpsCollector(getGpsConfig(), String.valueOf(getTbmName() + "_" + this.simId.getSlotIndex()), eventProvider, this);

        // Set the executor for this manager
        this.executor = executor;

        // Dispatcher
        this.listener = listener;

        // KPI builder instance
        kpiRegistry = EQKpiBuilder.getInstance();

    }

    /**
     * @param handler handler used by KpiProvider
     * @return if handler matches one of alarm handler registered by this provider
     */
    public boolean isStopEvent(EQKpiEvents handler) {
        // Returns true only for these six events, and false for anything else, including null.
        return handler == EQKpiEvents.RESERVED_ALARM_TBM ||
                handler == EQKpiEvents.BATTERY_PROTECTION_MODE_ACTIVATED ||
                handler == EQKpiEvents.DQA_CONFIGURATION_HAS_CHANGED ||
                handler == EQKpiEvents.DQA_STOPPED_OR_KILLED ||
                handler == EQKpiEvents.SCHEDULING_PROTECTION_MODE ||
                handler == EQKpiEvents.ROAMING_PROTECTION_MODE;
    }

    /**
     * @return The simID for this TBM monitor
     */
    @NonNull
    public SimIdentifier getSimId() {
        return simId;
    }

    public void startMonitoring() {
        EQLog.v("V3D-EQ-TBM", "[" + simId.getSlotIndex() + "], " + getTbmName() + " monitoring starting" );

        // loadCurrent has no age limit, so any persisted session that has device information and a
        // past session id skips the initial snapshot.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                EQTbmKpi session = persister.loadCurrent();
                if (session == null) {
                    // The cell map is null because there is no earlier scan to compare against.
                    onSnapshotCells(System.currentTimeMillis(), kpiRegistry.fillSnapshotForSlot(new EQSnapshotKpi(), simId.getSlotIndex(), eventProvider), null);
                }
            }
        });
    }

    public void stopMonitoring(final EQKpiEvents stopEvent) {
        EQLog.v("V3D-EQ-TBM", "[" + getClass().getSimpleName() + "], " + simId.getSlotIndex() + " monitoring stopped ");
        executor.submit(new Runnable() {
            @Override
            public void run() {

                // Take a final snapshot and store it
                EQSnapshotKpi snapshot = kpiRegistry.fillSnapshotForSlot(new EQSnapshotKpi(), simId.getSlotIndex(), eventProvider);

                // A final snapshot is stored only when the SIM reports READY or the criterion is
                // GPS-based. The persisted session is deleted in every case, so the next
                // startMonitoring begins fresh.
                if (snapshot.getSimInfo().getProtoStatus() == EQSimStatus.READY || config instanceof GpsCriterion) {
                    // Storage
                    onSnapshot(System.currentTimeMillis(), snapshot, null, false, stopEvent);
                }

                // Delete persisted data
                persister.delete();
            }
        });
    }

    protected abstract String getTbmName();

    protected abstract void onSnapshotCells(long eventTs, @NonNull EQSnapshotKpi snapshot, @Nullable HashMap<Integer, String> cellsLastScan);

    protected abstract void onSnapshot(long eventTs, @NonNull EQSnapshotKpi snapshot, @Nullable EQTbmKpi activityKpi, boolean isNewLocation, @NonNull EQKpiEvents stopEvent);

    protected abstract GpsConfiguration getGpsConfig();

    /**
     * Forwards to the listener's requestStop. This compiles only because EQKpiBase is usable as a
     * CubeEvent.
     */
    protected void dispatchKpiUpdate(@NonNull EQKpiBase kpi, @Nullable CubeTable.Callback2 callback2) {
        if (listener != null) {
            listener.requestStop(kpi, callback2);
        }
    }

    /**
     * The returned Future lets callers wait for the alarm to be handled. loadAny applies no age or
     * device-information check, so even a stale session supplies its previous cell values.
     */
    public Future<?> onAlarm(final EQSnapshotKpi eventKpi) {
        EQLog.v("V3D-EQ-TBM", "[" + simId.getSlotIndex() + "], alarm received at : "+eventKpi.getTimeStamp());
        // Try to fetch record
        return executor.submit(new Runnable() {
            @Override
            public void run() {
                EQTbmKpi activityKpi = persister.loadAny();
                // This runs before onSnapshotCells, so any snapshot stored for the old session
                // comes before the new cell handling.
                saveIfFresh(eventKpi.getTimeStamp(), eventKpi, EQKpiEvents.RESERVED_ALARM_TBM, activityKpi);
                if (activityKpi != null) {
                    onSnapshotCells(eventKpi.getTimeStamp(), eventKpi, activityKpi.getTbmKpiPart().getValues());
                } else {
                    onSnapshotCells(eventKpi.getTimeStamp(), eventKpi, null);
                }
            }
        });
    }

    private void saveIfFresh(long timestamp, EQSnapshotKpi eventKpi, EQKpiEvents stopEvent, @Nullable EQTbmKpi activityKpi) {
        // The window is 86,400,000 ms. With no persisted session, isWithin compares against 0, and
        // any epoch-millisecond timestamp is far past the window, so nothing is stored.
        // isNewLocation is simply whether GPS is enabled.
        if (isWithin(timestamp, 24 * 60 * 60 * 1000, activityKpi)) {
            onSnapshot(timestamp, eventKpi, activityKpi, getGpsConfig().isEnabled(), stopEvent);
        }
    }

    /**
     * Check if the activity timestamp is inside the threshold
     *@return true if activity is more recent than threshold
     */
    public boolean isWithin (long ts, long threshold, @Nullable EQTbmKpi currentActivity) {
        long sessionId = currentActivity != null ? currentActivity.getSessionId() : 0;
        // Math.abs means a session up to 24 hours in the future also passes. The comparison is
        // strict, so an elapsed time equal to the threshold fails.
        long elapsedTime = Math.abs(ts - sessionId);
        EQLog.v("V3D-EQ-TBM", "absolute elapsed time : "+elapsedTime+" , max allowed : "+threshold);
        return (elapsedTime < threshold);
    }

    @NonNull
    protected ArrayList<EQKpiBase> splitSession(EQTbmKpi session) {

        ArrayList<EQKpiBase> intervals = new ArrayList<>();
        // Each range is a pair: range[0] is the start and range[1] is the end, covering the
        // session from its id to its id plus its duration.
        long[][] ranges = TimeUtils.splitByDay(session.getSessionId(), session.getSessionId() + session.getTbmKpiPart().getDuration());

        // With a single range, the original session object is returned as is, not a clone.
        if (ranges.length == 1) {
            intervals.add(session);
        } else {

            for (long[] range: ranges) {
                // Each piece gets its own clone with its start and duration reset. For example, a
                // range of [s, e] gives sessionId s and duration e − s.
                EQTbmKpi activity = session.clone();
                activity.setSessionId(range[0]);
                activity.getTbmKpiPart().setDuration(range[1] - range[0]);
                intervals.add(activity);
            }
        }

        return intervals;
    }

    /**
     * Forwards to the listener's requestStart, which starts a cube event for this KPI.
     */
    protected void dispatchKpi(@NonNull EQKpiBase kpi, @Nullable CubeTable.Callback2 callback2) {
        if (listener != null) {
            listener.requestStart(kpi, callback2);
        }
    }

    protected void broadcast(@NonNull EQKpiBase kpi, @NonNull Bundle bundle) {
        ResultEnvelope resultEnvelope = new ResultEnvelope(kpi,  bundle);
        // Wraps the KPI and bundle in a ResultEnvelope and finalizes it together with the
        // provider's device information.
        KpiDispatcher.finalizeTask(resultEnvelope, eventProvider.getDeviceInfo());
    }

    protected void requestGps(@NonNull GpsConfiguration conf, @NonNull ArrayList<EQKpiBase> intervals, @NonNull EQKpiEvents stopEvent) {

        // A new latch is created per call, so each request waits only for its own callback. The
        // calling executor thread blocks for up to getSearchTime seconds, then continues whether
        // or not results arrived. An interrupt is logged and ends the wait early.
        latch = new CountDownLatch(1);
        gpsRequester.collect(conf, intervals, stopEvent);

        try {
            latch.await(conf.getSearchTime(), TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            EQLog.w("V3D-EQ-TBM", e.getLocalizedMessage());
        }
    }

    @Override
    public void onKpisCollected(@NonNull List<AbstractMap.SimpleEntry<EQKpiBase, EQKpiEvents>> kpis) {
        processGpsResults(kpis);
        // Results are processed before the countdown, so their handling finishes before requestGps
        // returns. A callback that arrives before any request finds a null latch and skips the
        // countdown.
        if (latch != null) latch.countDown();
    }

    protected abstract void processGpsResults(@NonNull List<AbstractMap.SimpleEntry<EQKpiBase, EQKpiEvents>> track);
}
