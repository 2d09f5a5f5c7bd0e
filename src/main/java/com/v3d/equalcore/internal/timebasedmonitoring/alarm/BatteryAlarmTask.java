/*
 * Runs one round of battery sampling each time the scheduler fires it. It builds a fresh snapshot
 * from the KPI provider and hands it to the battery session. It then waits for that work to finish
 * and resubmits itself, so the task keeps repeating.
 */
package com.v3d.equalcore.internal.timebasedmonitoring.alarm;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.scheduling.Task2;
import com.v3d.equalcore.internal.scheduling.TaskScheduler;
import com.v3d.equalcore.internal.timebasedmonitoring.battery.TbmBatterySession;

public class BatteryAlarmTask implements Task2
{

    @NonNull
    private final TbmBatterySession batteryMonitor;
    @NonNull
    private final EQKpiBuilder config;
    @NonNull
    private final KpiProviderService kpiProvider;

    public BatteryAlarmTask(
            @NonNull TbmBatterySession batteryMonitor,
            @NonNull EQKpiBuilder config,
            @NonNull KpiProviderService kpiProvider
    )
    {
        this.batteryMonitor = batteryMonitor;
        this.config = config;
        this.kpiProvider = kpiProvider;
    }

    @Override
    public void executeTask(TaskScheduler scheduler)
    {
        EQLog.v("V3D-EQ-TBM", "Executing Battery Alarm Task");

        try
        {
            final EQSnapshotKpi snapshot = config.fillSnapshot(new EQSnapshotKpi(), kpiProvider);
            // get() blocks until the session has finished with this snapshot, so the next
            // submission only happens after the current alarm is fully handled.
            batteryMonitor.onAlarm(snapshot).get();
        }

        catch (Exception e)
        {
            EQLog.w("V3D-EQ-TBM", "Exception raised (" + e + ")");
        }

        // Outside the try block, so a failed snapshot or alarm is only logged and the periodic
        // cycle still continues.
        scheduler.submit(this);
    }

    /**
     * Nothing to release, since the task holds no resources of its own between runs.
     */
    @Override
    public void stop() { }
}
