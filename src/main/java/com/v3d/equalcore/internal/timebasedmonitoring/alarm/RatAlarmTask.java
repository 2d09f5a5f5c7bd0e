/*
 * Drives one alarm round for every RAT monitor. Each monitor gets a snapshot filled for its own
 * SIM slot. Only monitors whose SIM reports READY receive the alarm. All accepted alarms run
 * before any is awaited, and the task then resubmits itself to the scheduler for the next round.
 */
package com.v3d.equalcore.internal.timebasedmonitoring.alarm;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.enums.EQSimStatus;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.kpi.part.EQSimKpiPart;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.scheduling.Task2;
import com.v3d.equalcore.internal.scheduling.TaskScheduler;
import com.v3d.equalcore.internal.timebasedmonitoring.TbmMonitor;
import com.v3d.equalcore.internal.timebasedmonitoring.rat.RatTbmMonitor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Alarm Task for a RAT TBM.
 */
public class RatAlarmTask implements Task2 {

    @NonNull
    private final List<RatTbmMonitor> ratMonitors;
    @NonNull
    private final EQKpiBuilder config;
    @NonNull
    private final KpiProviderService kpiProvider;

    /**
     * Constructor.
     * @param ratMonitors RAT slot handlers
     * @param config builder
     * @param kpiProvider KPI provider service
     */
    public RatAlarmTask(
            @NonNull List<RatTbmMonitor> ratMonitors,
            @NonNull EQKpiBuilder config,
            @NonNull KpiProviderService kpiProvider
    ) {
        this.ratMonitors = ratMonitors;
        this.config = config;
        this.kpiProvider = kpiProvider;
    }

    @Override
    public void executeTask(TaskScheduler scheduler) {
        EQLog.v("V3D-EQ-TBM", "Executing RAT Alarm Task");
        List<Future<Void>> futures = new ArrayList<>();
        // Iterated through the TbmMonitor type; each monitor's SIM identifier picks the slot the
        // snapshot is built for.
        for (TbmMonitor ratMonitor : ratMonitors) {
            EQSnapshotKpi snapshotKpi = config.fillSnapshotForSlot(new EQSnapshotKpi(), ratMonitor.getSimId().getSlotIndex(), kpiProvider);

            final EQSimKpiPart sim = snapshotKpi.getSimInfo();

            final boolean isSimReady = sim.getProtoStatus() == EQSimStatus.READY;

            // Unlike the DAT task there is no bearer check here: a READY SIM gets the alarm
            // whether or not the bearer is WIFI, and a non-READY SIM is simply skipped this round.
            if (isSimReady)
                futures.add(ratMonitor.onAlarm(snapshotKpi));
        }

        // Collecting every future first and blocking afterwards lets the monitors process
        // concurrently. One failure is logged without stopping the wait on the others.
        for (Future<Void> future : futures) {
            try {
                future.get();
            } catch (Exception e) {
                EQLog.w("V3D-EQ-TBM", "Exception raised (" + e + ")");
            }
        }
        // Always resubmits, so a round in which nothing ran or something threw does not end the
        // periodic alarm.
        scheduler.submit(this);
    }

    @Override
    public void stop() { }

}
