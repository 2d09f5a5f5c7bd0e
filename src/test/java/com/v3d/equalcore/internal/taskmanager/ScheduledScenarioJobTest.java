/*
 * Brings up the kernel with KernelFixture and adds an SSM scenario section under
 * "scenario_manager" in its configuration, then has a TaskRecorder inject the configuration and
 * fire the due jobs. An HTTP step downloads from TestServers, and its EQHttpKpi is captured by a
 * Mockito spy swapped into the registry's manager map. The step order matters: the HTTP step's
 * result is checked first, then the pause must hold back the next run until it has elapsed. A
 * second test checks DelayCalculator with active-period times it cannot parse.
 */
package com.v3d.equalcore.internal.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.spy;

import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkDetailedGeneration;
import com.v3d.equalcore.internal.config.KernelConfiguration;
import com.v3d.equalcore.internal.configuration.model.scenario.RandomTimerConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.ScenarioConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.ScenarioConfig2;
import com.v3d.equalcore.internal.configuration.model.scenario.StepConfig;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.configuration.model.scenario.step.HttpStepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.PauseStepConfig;
import com.v3d.equalcore.internal.database.dao.ResultManager;
import com.v3d.equalcore.internal.kpi.base.EQHttpKpi;
import com.v3d.equalcore.internal.configuration.model.scenario.step.http.HttpStepDetailConfig;
import com.v3d.equalcore.internal.kernel.core.Kernel;
import com.v3d.equalcore.internal.kpi.enums.EQDirection;
import com.v3d.equalcore.internal.manager.guard.settings.model.ActivePeriod;
import com.v3d.equalcore.internal.scenario.criteria.RoamingScenarioCriterion;
import com.v3d.equalcore.internal.scenario.schedule.DelayCalculator;
import com.v3d.equalcore.internal.storage.KernelFixture;
import com.v3d.testservers.TestServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A scheduled (SSM) scenario of the configuration, injected as Kernel.start() does once the licence
 * lets it start, run by the task manager's runner against the loopback test servers.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduledScenarioJobTest {

    @Test
    public void aScheduledSsmScenarioRunsItsStepsAgainstTheTestServersWhenDueNotBefore() throws Exception {
        // The SIM is set up before the kernel starts, so the kernel sees a phone with data on.
        KernelFixture.phoneWithOneSim();
        Kernel kernel = KernelFixture.initKernel();
        KernelConfiguration config = KernelFixture.manager(kernel).getConfig();
        TaskRecorder recorder = new TaskRecorder(kernel);
        // The steps' results reach the results manager: record the HTTP ones
        List<EQHttpKpi> kpis = new CopyOnWriteArrayList<>();
        ManagerRegistry registry = kernel.getCustomerState();
        // The spy records every EQHttpKpi passed to save and still calls the real method, so
        // results are stored as usual.
        ResultManager results = spy(registry.getResultsManager());
        doAnswer(call -> {
            if (call.getArgument(0) instanceof EQHttpKpi) {
                kpis.add(call.getArgument(0));
            }
            return call.callRealMethod();
        }).when(results).save(any());
        // The spy replaces the entry in the registry's manager map, so code that looks up
        // "results_manager" there reaches the spy.
        registry.getManagers().put("results_manager", results);

        // try-with-resources stops the test servers even when an assertion fails.
        try (TestServers servers = TestServers.start()) {
            HashMap<EQNetworkDetailedGeneration, HttpStepDetailConfig> details = new HashMap<>();
            // Every network generation gets the same detail, so the step has a configuration
            // whatever generation the shadowed network reports.
            for (EQNetworkDetailedGeneration norm : EQNetworkDetailedGeneration.values()) {
                details.put(norm, new HttpStepDetailConfig(norm, 200, 5, 0, 1, EQDirection.INCOMING,
                        System.getProperty("testservers.http.url") + "/file?size=200000"));
            }
            ArrayList<StepConfig> steps = new ArrayList<>();
            // a step that runs even while the device is in use ("useractivity" in the configuration)
            steps.add(new HttpStepConfig(true, false, new ArrayList<>(), new ArrayList<>(), new GpsConfiguration(0, -1L, -1, -1, -1, false),
                    EQDirection.INCOMING, false, details, RoamingMode.OFF));
            // The test waits this pause out with a 2 100 ms sleep before expecting the next run.
            steps.add(new PauseStepConfig(2, RoamingMode.OFF));
            LinkedHashMap<Integer, ScenarioConfig2> ssm = new LinkedHashMap<>();
            ssm.put(0, new ScenarioConfig2(0, true, 1, false, -1, false, null, steps, new ScenarioConfig(), new RandomTimerConfig(), new ArrayList<>(), "ssm", 0));
            // The section is put directly into the configuration's parameter map, then injected as
            // a whole on the next line.
            config.getParameters().put("scenario_manager", new RoamingScenarioCriterion(true, true, RoamingMode.OFF, ssm, new LinkedHashMap<>()));
            recorder.tasks.injectConfiguration(config);

            // Due from the start: the HTTP step downloads the test server's file and its result
            // reaches the results manager, then the pause that ends the iteration is handed back as the next run
            recorder.fireAll();
            // One run and one hand-back: "ScenarioRunner submit" is the entry for the next run
            // being passed back.
            assertEquals(Arrays.asList("ScenarioRunner", "ScenarioRunner submit"), recorder.ran);
            assertEquals(1, kpis.size());
            EQHttpKpi http = kpis.get(0);
            assertEquals(System.getProperty("testservers.http.url") + "/file?size=200000", http.getHttpKpiPart().getUrl());
            // Termination code 1 is what this completed download reports, and its throughput must
            // be positive.
            assertEquals(Integer.valueOf(1), http.getTerminationCode());
            assertEquals(Long.valueOf(200000), http.getVolume());
            assertTrue(http.getAvgThroughput() > 0);

            // Not before the pause ends
            recorder.ran.clear();
            recorder.fireAll();
            // Firing again at once runs nothing and saves no second KPI, because the pause is
            // still running.
            assertEquals(Collections.emptyList(), recorder.ran);
            assertEquals(1, kpis.size());
            Thread.sleep(2_100L);
            recorder.fireAll();
            // After 2.1 s the runner is due again and its entry is the first recorded.
            assertEquals("ScenarioRunner", recorder.ran.get(0));
        }
    }

    @Test
    public void activePeriodsWhoseTimesDoNotParseLeaveTheDelayAsIs() {
        // "9h00" and "18h00" don't parse as times, so the period is ignored and the 60 000 ms
        // delay is returned unchanged.
        DelayCalculator delays = new DelayCalculator(new ScenarioConfig(), new RandomTimerConfig(),
                Collections.singletonList(new ActivePeriod(Calendar.MONDAY, "9h00", "18h00")));
        assertEquals(60_000L, delays.nextActiveTime(60_000L, System.currentTimeMillis()));
    }
}
