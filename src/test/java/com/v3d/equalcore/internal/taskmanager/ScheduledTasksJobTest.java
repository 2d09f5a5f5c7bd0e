/*
 * Brings up the kernel, writes eleven task-manager sections into the live configuration parameter
 * map and injects it through TaskRecorder. It then fires the due jobs three times: once before
 * anything is due, then twice after TaskRecorder.dueNow(). Each due round must run every expected
 * task kind. Every run must be paired with a hand-back entry, so the second round shows that the
 * runner rescheduled each task from the first.
 */
package com.v3d.equalcore.internal.taskmanager;

import static org.junit.Assert.assertEquals;

import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.android.library.ticket.configuration.Answer;
import com.v3d.android.library.ticket.configuration.Question;
import com.v3d.android.library.ticket.configuration.Questionnaire;
import com.v3d.android.library.ticket.configuration.TicketConfiguration;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.config.KernelConfiguration;
import com.v3d.equalcore.internal.configmapping.TicketParams2;
import com.v3d.equalcore.internal.kernel.core.Kernel;
import com.v3d.equalcore.internal.kpi.call.CallConfig;
import com.v3d.equalcore.internal.kpi.format.KpiFormatter;
import com.v3d.equalcore.internal.kpi.format.rule.SimpleKpiFormatter;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.scenario.criteria.Criteria2;
import com.v3d.equalcore.internal.scenario.criteria.GpsCriterion;
import com.v3d.equalcore.internal.scenario.criteria.RankedCriteria;
import com.v3d.equalcore.internal.scenario.criteria.RoamingCriteria;
import com.v3d.equalcore.internal.scenario.criteria.TbmGpsCounterCriteria;
import com.v3d.equalcore.internal.scenario.criteria.TbmGpsCriteria;
import com.v3d.equalcore.internal.scenario.criteria.UrlRangeCriteria;
import com.v3d.equalcore.internal.scenario.criteria.group.CriteriaGroup;
import com.v3d.equalcore.internal.scenario.criteria.group.element.DateElement;
import com.v3d.equalcore.internal.scenario.criteria.group.element.Element2;
import com.v3d.equalcore.internal.storage.KernelFixture;
import com.v3d.equalcore.internal.timebasedmonitoring.TbmCollectMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

/**
 * The scheduled tasks of a configuration, injected as Kernel.start() does once the licence lets it
 * start, run by the task manager's runner when their job fires, and again at their next run.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduledTasksJobTest {

    @Test
    public void eachConfiguredTaskRunsWhenDue() throws Exception {
        // No phoneWithOneSim here: none of these tasks needs a SIM for the assertions below.
        Kernel kernel = KernelFixture.initKernel();
        KernelConfiguration config = KernelFixture.manager(kernel).getConfig();
        TaskRecorder recorder = new TaskRecorder(kernel);

        // The sections as the configuration merger writes them under an active licence
        HashMap<EQKpiEvents, KpiFormatter> battery = new HashMap<>();
        battery.put(EQKpiEvents.BATTERY_STATE_CHANGED, new SimpleKpiFormatter(EQKpiEvents.BATTERY_STATE_CHANGED, null));
        ArrayList<CriteriaGroup> questionnaires = new ArrayList<>();
        // The questionnaire group's date element lies 600 000 ms (10 minutes) ahead, so it is not
        // due at the first firing.
        questionnaires.add(new CriteriaGroup(7, 5, 60, 86_400, 3, new ArrayList<Element2>(Collections.singletonList(new DateElement(new Date(System.currentTimeMillis() + 600_000))))));
        // getParameters returns the configuration's own map, so the puts below change the
        // configuration that is injected afterwards.
        HashMap<String, Criteria2> sections = config.getParameters();
        sections.put("debug_manager", new UrlRangeCriteria(true, 14400, 0, new URL("http://127.0.0.1:18480")));
        sections.put("comlink_manager", new RoamingCriteria(true, true, 3600, false, RoamingMode.OFF));
        sections.put("ticket_manager", new TicketParams2(new TicketConfiguration(new Questionnaire(10,
                new Question(1, "?", Collections.singletonList(new Answer(2, "", true, "", null))), new ArrayList<>(), new ArrayList<>(), new ArrayList<>()),
                true, true, null, new GpsConfiguration(), null, "0123456789abcdef"), 3600, true, RoamingMode.OFF));
        sections.put("applications_statistics_manager", new CallConfig(true, 3600, 0, 0, 0, 0, true, true, true, new ArrayList<>(), 1));
        sections.put("event_questionnaire_manager", new RankedCriteria(true, 1, questionnaires));
        sections.put("tbm_manager_battery", new GpsCriterion(true, new GpsConfiguration(), 900, battery));
        sections.put("tbm_manager_rat", new TbmGpsCounterCriteria(true, new GpsConfiguration(), 900, TbmCollectMode.RAW, new HashMap<>(), -1));
        sections.put("tbm_manager_dat", new TbmGpsCriteria(true, new GpsConfiguration(), 900, TbmCollectMode.RAW, new HashMap<>(), -1));
        recorder.tasks.injectConfiguration(config);

        // Nothing is due yet
        recorder.fireAll();
        // Right after injection no job is due, so nothing runs and nothing is handed back.
        assertEquals(Collections.emptyList(), recorder.ran);

        // Each task runs when due and hands itself back to the runner, which stores its next run
        List<String> kinds = Arrays.asList("BatteryAlarmTask", "ConfigUpdateTask", "DatAlarmTask", "EventQuestionnaireTask",
                "GenerateKpisTask", "LogSendTask", "MessageFetchTask", "MidnightTask", "RatAlarmTask", "TicketUpdateTask", "UpdateProvidersTask");
        // A second round checks that each task's handed-back next run was stored and fires again.
        for (int round = 0; round < 2; round++) {
            recorder.ran.clear();
            TaskRecorder.dueNow();
            recorder.fireAll();
            TreeSet<String> ran = new TreeSet<>();
            int handedBack = 0;
            for (String entry : recorder.ran) {
                // The first word of an entry is the task kind; an entry containing a space is that
                // task being handed back to the runner.
                ran.add(entry.split(" ")[0]);
                handedBack += entry.contains(" ") ? 1 : 0;
            }
            assertEquals(new TreeSet<>(kinds), ran);
            // The recorded list must be exactly twice the hand-backs, so every run has its
            // hand-back: with one run per kind, 11 runs + 11 hand-backs = 22 entries. The message
            // prints the list when the check fails.
            assertEquals(recorder.ran.toString(), recorder.ran.size(), 2 * handedBack);
        }
    }
}
