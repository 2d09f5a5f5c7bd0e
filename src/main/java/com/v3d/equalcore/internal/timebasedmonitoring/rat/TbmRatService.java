/*
 * Runs RAT time-based monitoring with one RatTbmMonitor per SIM slot, kept in a map keyed by slot
 * index. startInternal creates a monitor for each known SIM and starts it. All monitors share one
 * data provider built on a single cube table, but each has its own persister. Startup then
 * registers the service for radio bearer and netstat events. onKpiEvent routes each event to the
 * monitor for the event's slot, and stopWithEvents stops every monitor.
 */
package com.v3d.equalcore.internal.timebasedmonitoring.rat;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.manager.result.enums.EQSimStatus;
import com.v3d.equalcore.internal.cube.exception.NotInitializedException;
import com.v3d.equalcore.internal.storage.CubeDatabaseManager;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;
import com.v3d.equalcore.internal.provider.events.EQRadioBearerChanged;
import com.v3d.equalcore.internal.provider.events.EQRadioNetstatChanged;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.provider.impl.sim.SimInformationWrapper;
import com.v3d.equalcore.internal.scenario.criteria.TbmGpsCounterCriteria;
import com.v3d.equalcore.internal.timebasedmonitoring.TbmDataPersister;
import com.v3d.equalcore.internal.timebasedmonitoring.TbmMonitor;
import com.v3d.equalcore.internal.timebasedmonitoring.TbmProvider;
import com.v3d.equalcore.internal.timebasedmonitoring.rat.aggregation.RatTbmDataProvider;
import com.v3d.equalcore.internal.timebasedmonitoring.rat.aggregation.RatTbmTable;
import com.v3d.equalcore.internal.utils.concurrent.TaskExecutor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Service handling TBM RAT.
 */
public class TbmRatService extends TbmProvider<TbmGpsCounterCriteria> {

    private static final String TAG = "V3D-EQ-TBM_RAT";

    @NonNull
    private HashMap<Integer, RatTbmMonitor> monitors = new HashMap<>();

    static {
        EQService service = EQService.TBM_BEARER;
    }

    /**
     * Constructor.
     * @param context Application context
     * @param settings TBM settings
     * @param events KPI provider Service
     * @param simProvider SIM information provider
     */
    public TbmRatService(
            @NonNull Context context,
            @NonNull TbmGpsCounterCriteria settings,
            @NonNull KpiProviderService events,
            @NonNull SimInformationWrapper simProvider,
            @NonNull Looper dispatcher,
            @NonNull TaskExecutor executor

    ) {
        super(context, settings, events, simProvider, dispatcher, executor);
    }

    @Override
    protected void stopWithEvents(EQKpiEvents kpiEvent) {
        // Every monitor is stopped and given the same event; the null check skips any slot whose
        // entry holds no monitor.
        for (Integer simSlot : monitors.keySet()) {
            RatTbmMonitor monitor = monitors.get(simSlot);
            if (monitor != null) {
                monitor.stopMonitoring(kpiEvent);
            }
        }
    }

    @NonNull
    @Override
    public HashSet<EQKpiEvents> getEvents() {

        // These two events are the only ones slotIndexOf can map to a slot; any other event type
        // would resolve to -1.
        return new HashSet<EQKpiEvents>() {{
            add(EQKpiEvents.RADIO_BEARER_CHANGED);
            add(EQKpiEvents.RADIO_NETSTAT_CHANGED);
        }};
    }

    @Override
    public String getName() {
        return "TBM_RAT";
    }

    @Nullable
    @Override
    public String getIdentifier() {
        // The identifier is the service name itself, "TBM_RAT".
        return getName();
    }

    @Override
    protected void startInternal() {

        EQLog.v(TAG, "completeStartup()");

        // When the list is empty no monitors are built, but the callback is still registered
        // below.
        List<SimIdentifier> simIdentifierList = simProvider.getSimIdentifiers();
        // If the cube database is not initialised, NotInitializedException skips everything below.
        // No monitors are created and the callback is not registered, so the service stays idle
        // apart from the warning log.
        try {
            // We will use same Cube table for all ratTbmMonitors
            final RatTbmDataProvider ratTbmDataProvider = new RatTbmDataProvider(
                    CubeDatabaseManager.getInstance().getSdkCubeDatabase().getTable(RatTbmTable.class));

            if(!simIdentifierList.isEmpty()) {
                for (SimIdentifier identifier : simIdentifierList) {

                    // Persister names are per slot, e.g. slot 1 gives "TBM_RAT_1", so each SIM's
                    // state is stored separately.
                    TbmDataPersister persister = new TbmDataPersister(getContext(), "TBM_RAT_"+identifier.getSlotIndex());
                    TbmMonitor<TbmGpsCounterCriteria> monitor = new RatTbmMonitor(
                            identifier,
                            persister,
                            getConfig(),
                            dispatcher,
                            executor,
                            ratTbmDataProvider
                    );

                    // The cast cannot fail because the monitor was just constructed as a
                    // RatTbmMonitor.
                    monitors.put(identifier.getSlotIndex(), (RatTbmMonitor) monitor);

                    monitor.startMonitoring();
                }
            }

            // Registration comes after all monitors are in the map, so incoming events can already
            // find their monitor.
            dispatcher.registerCallback(this);

            EQLog.v(TAG, "Service : " + getName() + " has started!");
        } catch (NotInitializedException e) {
            EQLog.w(TAG, "Service : " + getName() + " didn't start! Because of " + e.getMessage());
        }
    }

    @Override
    public void onKpiEvent(EQKpiEvents event,
                           long eventTimestamp,
                           boolean decrement,
                           EQKpiEventInterface aggregatedKpi,
                           EQSnapshotKpi snapshotKpi) {
        EQLog.v(TAG, "onEvent(" + event + "), with kpi : " + aggregatedKpi);

        // An event with no monitor for its slot, such as one resolved to -1, is dropped silently.
        final RatTbmMonitor monitor = findMonitor(slotIndexOf(aggregatedKpi));
        if (monitor != null) {
            // Events are forwarded only while the snapshot shows the SIM as READY, matching the
            // filter RatAlarmTask applies to alarms.
            final boolean simReady = snapshotKpi.getSimInfo().getProtoStatus() == EQSimStatus.READY;
            if (simReady) {
                monitor.onEventReceived(event, null, eventTimestamp, aggregatedKpi, snapshotKpi);
            }
        }
    }

    @Nullable
    private RatTbmMonitor findMonitor(int slotIndex) {
        return monitors.get(slotIndex);
    }

    /**
     * Returns -1 for any event that is neither a bearer change nor a netstat change; otherwise it
     * reads the slot from the event's SIM identifier.
     */
    int slotIndexOf(@NonNull EQKpiEventInterface event) {
        int slotIndex = -1;
        if (event instanceof EQRadioBearerChanged)
            slotIndex = ((EQRadioBearerChanged) event).getSimIdentifier().getSlotIndex();
        else if (event instanceof EQRadioNetstatChanged)
            slotIndex = ((EQRadioNetstatChanged) event).getSimIdentifier().getSlotIndex();
        EQLog.v(TAG, "event coming from sim slot : " + slotIndex);
        return slotIndex;
    }

}
