/*
 * Runs the battery time-based monitoring service inside a real kernel and checks the KPIs it
 * emits. A Mockito spy on the results manager records each EQTbmKpi it saves, as its battery-state
 * value and whether it lasted at least 200 ms, then lets the real save proceed. The service is
 * built by the registry's private manager factory from a tbm_manager_battery section and started.
 * Once its store holds a recent KPI, three battery events are fed in, and finally a
 * BatteryAlarmTask over the same store closes the open period. The sleeps set each period's length
 * against the 200 ms threshold, so they must stay above it.
 */
package com.v3d.equalcore.internal.timebasedmonitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.spy;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.equalcore.external.manager.result.enums.EQBatteryPowerMode;
import com.v3d.equalcore.external.manager.result.enums.EQBatteryStatus;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.api.ServiceFactory;
import com.v3d.equalcore.internal.config.KernelConfiguration;
import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.kernel.core.Kernel;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.kpi.base.EQTbmKpi;
import com.v3d.equalcore.internal.database.dao.ResultManager;
import com.v3d.equalcore.internal.kpi.format.KpiFormatter;
import com.v3d.equalcore.internal.kpi.format.rule.SimpleKpiFormatter;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.events.EQBatteryStateChanged;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.scheduling.TaskScheduler;
import com.v3d.equalcore.internal.scenario.criteria.GpsCriterion;
import com.v3d.equalcore.internal.storage.KernelFixture;
import com.v3d.equalcore.internal.timebasedmonitoring.alarm.BatteryAlarmTask;
import com.v3d.equalcore.internal.timebasedmonitoring.battery.TbmBatteryService;
import com.v3d.equalcore.internal.timebasedmonitoring.battery.TbmBatterySession;
import com.v3d.equalcore.internal.utils.concurrent.TaskExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TbmJobTest {

    /**
     * The key under which each TBM KPI's values hold the battery state; the recorded entry reads
     * that value.
     */
    private final int serverId = EQKpiEvents.BATTERY_STATE_CHANGED.getServerId();

    // Battery state and duration of each TBM KPI as it was handed over
    private final List<String> emitted = new CopyOnWriteArrayList<>();

    @Test
    public void batteryStatesAreAggregatedIntoOneKpiPerStateOverThePeriod() throws Exception {
        Kernel kernel = KernelFixture.initKernel();
        KernelManager kernelManager = KernelFixture.manager(kernel);
        KernelConfiguration config = kernelManager.getConfig();
        ManagerRegistry registry = kernel.getCustomerState();
        // The KPIs that the monitoring emits reach the results manager (the licence keeps them out
        // of the spooler): record them there
        ResultManager resultsManager = spy(registry.getResultsManager());
        // Every save still reaches the real results manager; KPIs that are not EQTbmKpi pass
        // through unrecorded.
        doAnswer(call -> {
            if (call.getArgument(0) instanceof EQTbmKpi) {
                EQTbmKpi kpi = call.getArgument(0);
                // Records, for example, the CHARGING ordinal followed by " lasted" when the KPI
                // covers at least 200 ms, or " short" otherwise; the expected lists below are
                // built the same way from EQBatteryStatus ordinals.
                emitted.add(kpi.getTbmKpiPart().getValues().get(serverId) + (kpi.getTbmKpiPart().getDuration() >= 200 ? " lasted" : " short"));
            }
            return call.callRealMethod();
        }).when(resultsManager).save(any());
        // The spy sees saves made through the registry only once it replaces this entry.
        registry.getManagers().put("results_manager", resultsManager);
        KpiProviderService provider = registry.getProviderManager();

        // A tbm_manager_battery section like the one the configuration merger writes: battery states, no GPS
        HashMap<EQKpiEvents, KpiFormatter> handlers = new HashMap<>();
        handlers.put(EQKpiEvents.BATTERY_STATE_CHANGED, new SimpleKpiFormatter(EQKpiEvents.BATTERY_STATE_CHANGED, null));
        GpsCriterion section = new GpsCriterion(true, new GpsConfiguration(), 0, handlers);
        config.getParameters().put("tbm_manager_battery", section);
        // The private managerFactory field is read by reflection, so the service is built the same
        // way the registry builds its managers.
        Field factory = ManagerRegistry.class.getDeclaredField("managerFactory");
        factory.setAccessible(true);
        TbmBatteryService service = (TbmBatteryService) ((ServiceFactory) factory.get(registry))
                .createManagerByName("tbm_manager_battery", config, kernelManager);
        assertNotNull(service);
        service.start();

        // The monitor reads and writes its store on its executor: the test looks there too, as a
        // read while the file is being written fails and deletes it
        Field executorField = TbmProvider.class.getDeclaredField("executor");
        executorField.setAccessible(true);
        TaskExecutor monitorExecutor = (TaskExecutor) executorField.get(service);
        TbmDataPersister stored = new TbmDataPersister(RuntimeEnvironment.getApplication(), "TBM_BATTERY");
        Callable<EQTbmKpi> recent = stored::loadRecent;
        // Polls up to 200 times at 50 ms intervals, about 10 s, until the started service has
        // stored a KPI; each load runs on the monitor's own executor, so it never overlaps a
        // write.
        for (int i = 0; i < 200 && monitorExecutor.submit(recent).get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull(monitorExecutor.submit(recent).get());

        // Battery samples as the provider service hands them to its callbacks (screen off)
        EQSnapshotKpi snapshot = EQKpiBuilder.getInstance().fillSnapshot(new EQSnapshotKpi(), provider);
        // Two identical charging events and then, 300 ms later, a discharging one. The change of
        // state closes the charging KPI at about 300 ms, above the 200 ms threshold, and the
        // repeated sample opens no second KPI.
        service.onKpiEvent(EQKpiEvents.BATTERY_STATE_CHANGED, System.currentTimeMillis(), false,
                new EQBatteryStateChanged(EQBatteryStatus.CHARGING, EQBatteryPowerMode.AC), snapshot);
        service.onKpiEvent(EQKpiEvents.BATTERY_STATE_CHANGED, System.currentTimeMillis(), false,
                new EQBatteryStateChanged(EQBatteryStatus.CHARGING, EQBatteryPowerMode.AC), snapshot);
        Thread.sleep(300);
        service.onKpiEvent(EQKpiEvents.BATTERY_STATE_CHANGED, System.currentTimeMillis(), false,
                new EQBatteryStateChanged(EQBatteryStatus.DISCHARGING, EQBatteryPowerMode.UNKNOWN), snapshot);
        // Waits up to about 5 s for the first emission, since saving happens off the test thread.
        for (int i = 0; i < 100 && emitted.isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The repeated sample is folded in: one KPI for the charging time so far
        assertEquals(Collections.singletonList(EQBatteryStatus.CHARGING.ordinal() + " lasted"), emitted);

        // Period end: the battery alarm task, as the task factory builds it on the same store, closes
        // the open discharging KPI
        Thread.sleep(200);
        // The 200 ms sleep just before lets the discharging period reach the threshold, so it too
        // is recorded as lasted. The task gets its own executor, which is shut down and awaited so
        // that its save has happened before the assertion.
        TaskExecutor executor = new TaskExecutor();
        new BatteryAlarmTask(new TbmBatterySession(SimIdentifier.empty, stored, section, provider, executor),
                EQKpiBuilder.getInstance(), provider).executeTask(new TaskScheduler());
        executor.shutdown();
        executor.awaitTermination(5, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(EQBatteryStatus.CHARGING.ordinal() + " lasted",
                EQBatteryStatus.DISCHARGING.ordinal() + " lasted"), emitted);
        // Stops the service at the end, with the DQA stopped-or-killed event as the reason.
        service.stop(EQKpiEvents.DQA_STOPPED_OR_KILLED);
    }
}
