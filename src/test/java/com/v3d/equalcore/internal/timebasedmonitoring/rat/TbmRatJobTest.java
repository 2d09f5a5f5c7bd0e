/*
 * Drives a RAT monitor in hourly aggregated mode from bearer-change events to the KPIs it saves.
 * Events placed three hours back are fed in, and then the period alarm closes the open session.
 * The aggregated KPIs that reach a spied results manager are checked as per-bearer minute totals
 * for each finished hour. The monitor persists to the SDK cube's RAT table and does its work on a
 * TaskExecutor, so the test polls for the saved KPIs before shutting the executor down.
 */
package com.v3d.equalcore.internal.timebasedmonitoring.rat;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.spy;

import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkStatus;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.database.dao.ResultManager;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.kpi.base.EQTbmKpi;
import com.v3d.equalcore.internal.kpi.format.KpiFormatter;
import com.v3d.equalcore.internal.kpi.format.rule.SimpleKpiFormatter;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQSimKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQTechnologyKpiPart;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.events.EQRadioBearerChanged;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.scenario.criteria.TbmGpsCounterCriteria;
import com.v3d.equalcore.internal.storage.CubeDatabaseManager;
import com.v3d.equalcore.internal.storage.KernelFixture;
import com.v3d.equalcore.internal.timebasedmonitoring.TbmCollectMode;
import com.v3d.equalcore.internal.timebasedmonitoring.TbmDataPersister;
import com.v3d.equalcore.internal.timebasedmonitoring.common.TbmAggregationMode;
import com.v3d.equalcore.internal.timebasedmonitoring.rat.aggregation.RatTbmDataProvider;
import com.v3d.equalcore.internal.timebasedmonitoring.rat.aggregation.RatTbmTable;
import com.v3d.equalcore.internal.utils.EnumConverter;
import com.v3d.equalcore.internal.utils.concurrent.TaskExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class TbmRatJobTest {

    /**
     * The same identifier is given to the monitor and to every bearer event it receives.
     */
    private final SimIdentifier sim = new SimIdentifier(0, 5);

    /**
     * Builds the snapshot that goes with an event or the alarm. The radio part takes its
     * technology from the technology part, so the two parts always agree. The SIM part is in slot
     * 0 and the network state is home.
     */
    private EQSnapshotKpi on(EQNetworkGeneration generation, long time) {
        EQSnapshotKpi snapshot = new EQSnapshotKpi();
        snapshot.setTimeStamp(time);
        EQTechnologyKpiPart technology = new EQTechnologyKpiPart(generation);
        snapshot.setTechnologyInfo(technology);
        EQRadioKpiPart radio = new EQRadioKpiPart();
        radio.setTechnology(technology.getTechnologyBearer());
        radio.setNetState(EQNetworkStatus.HOME_NETWORK);
        snapshot.setRadioInfo(radio);
        EQSimKpiPart simPart = new EQSimKpiPart();
        simPart.setSlotNumber(0);
        snapshot.setSimInfo(simPart);
        return snapshot;
    }

    @Test
    public void bearerTimeIsSummedPerHourAndBearerUntilThePeriodAlarm() throws Exception {
        ManagerRegistry registry = KernelFixture.initKernel().getCustomerState();
        // Each aggregated KPI as the monitoring hands it to the results manager: "bearer code:minutes"
        List<String> emitted = new CopyOnWriteArrayList<>();
        // Every save still runs the real method through callRealMethod. Only EQTbmKpi arguments
        // are recorded, and all other saves pass through unchanged.
        ResultManager results = spy(registry.getResultsManager());
        doAnswer(call -> {
            if (call.getArgument(0) instanceof EQTbmKpi) {
                EQTbmKpi kpi = call.getArgument(0);
                // The duration is turned into minutes by integer division, so any remainder under
                // a minute is dropped and the expected entries are whole minutes.
                emitted.add(kpi.getTbmKpiPart().getValues().get(EQKpiEvents.RADIO_BEARER_CHANGED.getServerId())
                        + ":" + kpi.getTbmKpiPart().getDuration() / 60_000);
            }
            return call.callRealMethod();
        }).when(results).save(any());
        // The spy goes into the registry before the monitor is built and before any event is sent.
        registry.getManagers().put("results_manager", results);

        // A tbm_manager_rat section as the configuration merger writes it: aggregated per hour, no GPS
        HashMap<EQKpiEvents, KpiFormatter> formatters = new HashMap<>();
        // Both formatters get null as their second argument. The bearer formatter's value is the
        // one read back by server id in the answer above.
        formatters.put(EQKpiEvents.RADIO_BEARER_CHANGED, new SimpleKpiFormatter(EQKpiEvents.RADIO_BEARER_CHANGED, null));
        formatters.put(EQKpiEvents.RADIO_NETSTAT_CHANGED, new SimpleKpiFormatter(EQKpiEvents.RADIO_NETSTAT_CHANGED, null));
        // The aggregation mode is passed as the int HOUR.ordinal(), not as the enum.
        TbmGpsCounterCriteria config = new TbmGpsCounterCriteria(true, new GpsConfiguration(), 0, TbmCollectMode.AGGREGATED,
                formatters, TbmAggregationMode.HOUR.ordinal());
        // The slot's monitor as the task factory builds it, on the SDK cube's RAT table
        TaskExecutor executor = new TaskExecutor();
        RatTbmMonitor monitor = new RatTbmMonitor(sim, new TbmDataPersister(RuntimeEnvironment.getApplication(), "TBM_RAT_0"),
                config, registry.getProviderManager(), executor,
                new RatTbmDataProvider(CubeDatabaseManager.getInstance().getSdkCubeDatabase().getTable(RatTbmTable.class)));

        // Three hours ago: 10 min of 4G, 30 of 3G, 10 of 4G, then 3G until now
        Calendar hour = Calendar.getInstance();
        // Going back three hours from the top of the current hour gives three full past hours, and
        // base is the start of the oldest. For example, at 15:20 base is 12:00, giving 4G
        // 12:00-12:10, 3G 12:10-12:40, 4G 12:40-12:50, and then 3G from 12:50 until the alarm at
        // 15:20.
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        long base = hour.getTimeInMillis() - 3 * 3_600_000L;
        EQNetworkGeneration[] bearers = {EQNetworkGeneration.NORM_4G, EQNetworkGeneration.NORM_3G, EQNetworkGeneration.NORM_4G, EQNetworkGeneration.NORM_3G};
        long[] minutes = {0, 10, 40, 50};
        for (int i = 0; i < bearers.length; i++) {
            long time = base + minutes[i] * 60_000L;
            monitor.onEventReceived(EQKpiEvents.RADIO_BEARER_CHANGED, null, time,
                    new EQRadioBearerChanged(new EQTechnologyKpiPart(bearers[i]).getTechnologyBearer(), sim), on(bearers[i], time));
        }
        // The period alarm closes the open session and pushes the finished hours
        monitor.onAlarm(on(EQNetworkGeneration.NORM_3G, System.currentTimeMillis())).get();
        // Waits up to 100 × 50 ms = 5 s for the four expected KPIs and stops as soon as four
        // arrive. A fifth KPI saved later than that would not be seen.
        for (int i = 0; i < 100 && emitted.size() < 4; i++) {
            Thread.sleep(50);
        }
        // The executor is shut down only after polling, so the monitor's tasks can still run while
        // the test waits.
        executor.shutdown();

        String lte = String.valueOf(EnumConverter.NetworkGenerationConverter.generationToCode(EQNetworkGeneration.NORM_4G));
        String umts = String.valueOf(EnumConverter.NetworkGenerationConverter.generationToCode(EQNetworkGeneration.NORM_3G));
        // Both lists are sorted because the order in which KPIs reach the results manager is not
        // asserted.
        List<String> sorted = new ArrayList<>(emitted);
        Collections.sort(sorted);
        // In the oldest hour 4G gives 10 + 10 = 20 minutes and 3G gives 30 + 10 = 40. The next two
        // hours are all 3G, so each gives 60.
        List<String> expected = new ArrayList<>(Arrays.asList(lte + ":20", umts + ":40", umts + ":60", umts + ":60"));
        Collections.sort(expected);
        // The current hour stays in the cube for the next period
        assertEquals(expected, sorted);
    }
}
