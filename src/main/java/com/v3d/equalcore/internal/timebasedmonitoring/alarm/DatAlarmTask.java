/*
 * Drives one alarm round for every DAT slot handler. Each handler gets a snapshot filled for its
 * own SIM slot. It receives the alarm only if its SIM is ready and the slot-number or bearer test
 * passes. All accepted alarms are started first and then awaited together. After that the task
 * resubmits itself to the scheduler.
 */
package com.v3d.equalcore.internal.timebasedmonitoring.alarm;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.enums.EQSimStatus;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.kpi.enums.EQNetworkType;
import com.v3d.equalcore.internal.kpi.part.EQSimKpiPart;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.scheduling.Task2;
import com.v3d.equalcore.internal.scheduling.TaskScheduler;
import com.v3d.equalcore.internal.timebasedmonitoring.TbmMonitor;
import com.v3d.equalcore.internal.timebasedmonitoring.dat.TbmDatSlotHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Alarm Task for a DAT TBM.
 */
public class DatAlarmTask implements Task2 {

    @NonNull
    private final List<TbmDatSlotHandler> datMonitors;
    @NonNull
    private final EQKpiBuilder config;
    @NonNull
    private final KpiProviderService kpiProvider;

    /**
     * Constructor.
     * @param datMonitors DAT slot handler
     * @param config builder
     * @param kpiProvider KPI provider service
     */
    public DatAlarmTask(
            @NonNull List<TbmDatSlotHandler> datMonitors,
            @NonNull EQKpiBuilder config,
            @NonNull KpiProviderService kpiProvider
    ) {
        this.datMonitors = datMonitors;
        this.config = config;
        this.kpiProvider = kpiProvider;
    }

    @Override
    public void executeTask(TaskScheduler scheduler) {
        EQLog.v("V3D-EQ-TBM", "Executing DAT Alarm Task");
        List<Future<Void>> futures = new ArrayList<>();

        for (TbmMonitor datMonitor : datMonitors) {

            // The snapshot is filled for the handler's own slot index, so each handler judges its
            // own SIM's status and bearer rather than a shared one.
            EQSnapshotKpi snapshotKpi = config.fillSnapshotForSlot(new EQSnapshotKpi(), datMonitor.getSimId().getSlotIndex(), kpiProvider);
            final EQSimKpiPart sim = snapshotKpi.getSimInfo();
            final Integer slotNumber = sim.getSlotNumber();

            final boolean isSimReady = sim.getProtoStatus() == EQSimStatus.READY;
            final boolean isSimSlotValid = slotNumber != null;
            // True only when the slot number is present and equals 0; the null check comes first
            // so a missing slot number gives false instead of failing to unbox.
            final boolean isNotsimLessModem = isSimSlotValid && slotNumber == 0;

            // Examples: SIM READY in slot 1 on WIFI is skipped; SIM READY in slot 0 on WIFI is
            // sent; SIM READY in slot 1 on a mobile bearer is sent; any SIM not READY is skipped.
            if (isSimReady && (isNotsimLessModem
                    || snapshotKpi.getTechnologyInfo().getTechnologyBearer() != EQNetworkType.WIFI))
                futures.add(datMonitor.onAlarm(snapshotKpi));
        }

        // Waiting only after every alarm has been started lets the handlers work concurrently. A
        // failing future is logged and the remaining ones are still awaited.
        for (Future<Void> future : futures) {
            try {
                future.get();
            } catch (Exception e) {
                EQLog.w("V3D-EQ-TBM", "Exception raised (" + e + ")");
            }
        }
        // Resubmitted even when every slot was skipped or failed, so monitoring resumes on the
        // next round.
        scheduler.submit(this);
    }

    @Override
    public void stop() { }
}
