/*
 * Runs one bearer and data-state monitor per SIM slot and routes each aggregate event to the right
 * one. startInternal builds a TbmDatSlotHandler for each SIM identifier and keys it by slot index
 * in monitors. Every handler shares one DatTbmProvider backed by the cube table but has its own
 * TbmDataPersister. After that, the service registers with the dispatcher. onKpiEvent resolves the
 * slot from the event, sends Wi-Fi events to slot 0, and forwards only when the snapshot SIM
 * status is READY. stopWithEvents stops every stored monitor with the given events.
 */
package com.v3d.equalcore.internal.timebasedmonitoring.dat;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.manager.result.enums.EQSimStatus;
import com.v3d.equalcore.internal.scenario.criteria.TbmGpsCriteria;
import com.v3d.equalcore.internal.cube.exception.NotInitializedException;
import com.v3d.equalcore.internal.storage.CubeDatabaseManager;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.kpi.enums.EQNetworkType;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.events.EQAggregateBearerChanged;
import com.v3d.equalcore.internal.provider.events.EQAggregateDataStateChanged;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.provider.impl.sim.SimInformationWrapper;
import com.v3d.equalcore.internal.timebasedmonitoring.TbmDataPersister;
import com.v3d.equalcore.internal.timebasedmonitoring.TbmProvider;
import com.v3d.equalcore.internal.timebasedmonitoring.dat.aggregation.DatKpiStore;
import com.v3d.equalcore.internal.timebasedmonitoring.dat.aggregation.DatTbmProvider;
import com.v3d.equalcore.internal.utils.concurrent.TaskExecutor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class TbmDatService extends TbmProvider<TbmGpsCriteria> {


    private static final EQService SERVICE = EQService.TBM_BEARER_AGG;

    @NonNull
    private HashMap<Integer, TbmDatSlotHandler> monitors = new HashMap<>();

    public TbmDatService(@NonNull Context ctx, @NonNull TbmGpsCriteria config, @NonNull KpiProviderService dispatcher, @NonNull SimInformationWrapper simProvider, @NonNull Looper looper, @NonNull TaskExecutor executor) {
        super(ctx, config, dispatcher, simProvider, looper, executor);
    }

    @Override
    protected void stopWithEvents(EQKpiEvents events) {
        for(Integer slotIdx: monitors.keySet()) {
            TbmDatSlotHandler mon = monitors.get(slotIdx);
            if(mon!=null) {
                mon.stopMonitoring(events);
            }
        }
    }

    @NonNull
    @Override
    public HashSet<EQKpiEvents> getEvents() {
        // Builds a new set on every call, through an anonymous subclass with an instance
        // initializer; these two events are the ones routed to onKpiEvent.
        return new HashSet<EQKpiEvents>() {
            {
                this.add(EQKpiEvents.AGGREGATE_BEARER_CHANGED);
                this.add(EQKpiEvents.AGGREGATE_DATA_STATE_CHANGED);
            }
        };
    }

    @Nullable
    @Override
    public String getIdentifier() {
        return getName();
    }

    @Override
    public String getName() {
        return "TBM_DAT";
    }


    @Override
    protected void startInternal() {
        EQLog.v("V3D-EQ-TBM_DAT", "completeStartup()");
        List<SimIdentifier> identifiers = simProvider.getSimIdentifiers();

        // With no SIM identifiers, no monitor is created and the service never registers with the
        // dispatcher.
        if (!identifiers.isEmpty()) {
            try {
                // If the cube database is not initialized, the NotInitializedException skips every
                // monitor and the dispatcher registration; only a warning is logged.
                DatTbmProvider dat = new DatTbmProvider(CubeDatabaseManager.getInstance().getSdkCubeDatabase().getTable(DatKpiStore.class));

                for (SimIdentifier simId : identifiers) {
                    // The persister name carries the slot index, so each slot keeps its own recent
                    // KPI; slot 1 uses "TBM_DAT_1".
                    TbmDataPersister persister = new TbmDataPersister(getContext(), "TBM_DAT_" + simId.getSlotIndex());
                    TbmDatSlotHandler monitor = new TbmDatSlotHandler(simId, persister, getConfig(), dispatcher, executor, dat);
                    monitors.put(simId.getSlotIndex(), monitor);
                    monitor.startMonitoring();
                }

                // Registration comes after all monitors are in the map, so events delivered from
                // then on find their handler.
                dispatcher.updateProviders(this);
                EQLog.v("V3D-EQ-TBM_DAT", "Service : " + getName() + "has started!");

            } catch (NotInitializedException e) {
                EQLog.w("V3D-EQ-TBM_DAT", "Service : " + getName() + " didn't start! Because of "+e.getMessage());

            }
        }
    }

    @Override
    public void onKpiEvent(EQKpiEvents event, long sessionId, boolean isSessionStart, EQKpiEventInterface kpi, EQSnapshotKpi snapshotKpi) {
        EQLog.v("V3D-EQ-TBM_DAT", "onEvent(" + event + "), with kpi : "+kpi);
        // A kpi that is neither aggregate event type yields slot -1, which has no entry, so only a
        // Wi-Fi bearer still finds a monitor (slot 0).
        TbmDatSlotHandler mon = selectMonitor(getEventSlotIndex(kpi), snapshotKpi.getTechnologyInfo().getTechnologyBearer());
        if (mon != null && snapshotKpi.getSimInfo().getProtoStatus() == EQSimStatus.READY) {
            // The complete argument is passed as null; the handler only logs it.
            mon.onEventReceived(event, null, sessionId, kpi, snapshotKpi);
        }
    }

    // Wi-Fi events always go to the monitor of slot 0
    @Nullable
    private TbmDatSlotHandler selectMonitor(int eventSlotIndex, EQNetworkType technologyBearer) {
        TbmDatSlotHandler selectedMonitor = null;
        if (technologyBearer == EQNetworkType.WIFI) {
            selectedMonitor = monitors.get(0);
        } else {
            selectedMonitor = monitors.get(eventSlotIndex);
        }
        return selectedMonitor;
    }

    /**
     * Returns -1 for any kpi type other than the two aggregate events.
     */
    int getEventSlotIndex(@NonNull EQKpiEventInterface kpi) {
        int slotIndex = -1;
        if (kpi instanceof EQAggregateBearerChanged) {
            slotIndex = ((EQAggregateBearerChanged) kpi).getSimIdentifier().getSlotIndex();
        } else if (kpi instanceof EQAggregateDataStateChanged) {
            slotIndex = ((EQAggregateDataStateChanged) kpi).getSimIdentifier().getSlotIndex();
        }
        EQLog.v("V3D-EQ-TBM_DAT", "event coming from sim slot : " + slotIndex);
        return slotIndex;
    }
}
