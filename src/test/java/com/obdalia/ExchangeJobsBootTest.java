/*
 * Runs the app's managers after startSDK and a configuration update while the licence is refused,
 * then reaches behind the licence gate to run an event questionnaire end to end. ReactHost turns
 * each text command into a module or manager call and records what comes back in out.
 * PortalExchanges seeds the portal with a message and keeps the files it receives. The
 * questionnaire half adds a survey manager to the kernel's registry by reflection, starts the
 * questionnaire consumer and runs one task directly. It then takes the broadcast survey, answers
 * it and sends it back, so that the shared follow-up counter can be checked.
 */
package com.obdalia;

import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alvelix.id.host.ReactHost;
import com.v3d.equalcore.connection.ServiceConnector;
import com.v3d.equalcore.inpc.client.manager.SurveyManagerProxy;
import com.v3d.equalcore.inpc.server.BroadcastSender;
import com.v3d.equalcore.internal.EQKernelApi;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.eventquestionnaire.EventQuestionnaireSurveyConsumer;
import com.v3d.equalcore.internal.eventquestionnaire.EventQuestionnaireTask;
import com.v3d.equalcore.internal.eventquestionnaire.support.EventTriggerMatcher;
import com.v3d.equalcore.internal.eventquestionnaire.support.FollowUpCounter;
import com.v3d.equalcore.internal.eventquestionnaire.support.QuestionnaireCounterTask;
import com.v3d.equalcore.internal.eventquestionnaire.support.SurveyController;
import com.v3d.equalcore.internal.eventquestionnaire.support.SurveyDisplayPolicy;
import com.v3d.equalcore.internal.eventquestionnaire.support.SurveyKpiReporter;
import com.v3d.equalcore.internal.eventquestionnaire.support.SurveyScheduler;
import com.v3d.equalcore.internal.kpi.cell.CellGroup;
import com.v3d.equalcore.internal.kpi.cell.CellIdentity;
import com.v3d.equalcore.internal.kpi.cell.CellSnapshot;
import com.v3d.equalcore.internal.manager.BaseManager;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.scenario.criteria.EventMapCriterion;
import com.v3d.equalcore.internal.scenario.criteria.RankedCriteria;
import com.v3d.equalcore.internal.scenario.criteria.group.CriteriaGroup;
import com.v3d.equalcore.internal.scenario.criteria.group.element.DateElement;
import com.v3d.equalcore.internal.scheduling.TaskScheduler;
import com.v3d.equalcore.internal.services.netstat.JsonFileStore;
import com.v3d.equalcore.internal.survey.EQSurveyFactory;
import com.v3d.equalcore.internal.survey.service.EQQuestionImpl;
import com.v3d.equalcore.internal.survey.service.EQSurveyImpl;
import com.v3d.equalcore.internal.survey.service.EQSurveyImplManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import servers.Portal;
import servers.PortalExchanges;

/**
 * The app's managers after startSDK and the portal's configuration: the portal's messages through manager 500 and the logs through
 * manager 200 run with the licence refused; an event questionnaire's survey is answered through
 * manager 700 from behind the gate, since the kernel starts no manager while the licence is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangeJobsBootTest {
    /**
     * The Robolectric application shared by the host, the survey manager and the broadcast lookup.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every line the host prints, in order, for the assertions to search.
     */
    private final List<String> out = new ArrayList<>();

    @Test
    public void messagesLogsAndAQuestionnaireThroughTheAppsManagers() throws Exception {
        Portal.start();
        ReactHost host = new ReactHost(app, out::add);
        // Message 51 expires 86,400,000 ms (one day) after now, so it is still current when the
        // app fetches messages.
        PortalExchanges.postMessage(51, "Maintenance", "Works tonight", new Date(System.currentTimeMillis() + 86_400_000L));
        // The waits give the manager calls time to reach the portal and come back before the
        // checks run.
        host.runAll(Arrays.asList("grant android.permission.READ_PHONE_STATE android.permission.ACCESS_FINE_LOCATION",
                "RNNativeEqualOneLibrary.startSDK", "RNNativeEqualOneLibrary.updateConfiguration", "manager 500 refresh \"l\"", "wait 2000", "manager 500 getMessages",
                "manager 200 sendLogs \"l\"", "wait 3000"));

        // The whole of out is the assertion message, so a failure shows everything the host
        // printed.
        assertTrue(String.valueOf(out), out.stream().anyMatch(line -> line.startsWith("callback EQMessageListener.onMessagesReceived") && line.contains("Works tonight")));
        assertTrue(out.stream().anyMatch(line -> line.startsWith("manager 500 getMessages -> [") && line.contains("id: 51 title: \"Maintenance\" content: \"Works tonight\"")));
        assertTrue(out.contains("callback EQLogListener.onSuccess []"));
        // the SDK's log, written at the portal's log level, arrives as a whole zip
        assertTrue(out.stream().anyMatch(line -> line.startsWith("portal received /ws/6/trace")));
        // The newest trace upload is the one checked, and its zip must hold at least one entry.
        List<byte[]> zips = PortalExchanges.files("/ws/6/trace");
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(zips.get(zips.size() - 1)))) {
            assertTrue(zip.getNextEntry() != null);
        }

        // behind the licence gate: the survey manager holds a configured survey, and the questionnaire consumer
        // is started as the kernel starts its managers
        ManagerRegistry registry = EQKernelApi.getKernel().hasRequiredPermissions();
        KpiProviderService provider = registry.getProviderManager();
        HashMap<Integer, CellSnapshot> surveys = new HashMap<>();
        // Survey 5 has one question group, 1, with answers 11 "Good" and 12 "Bad", in that order.
        surveys.put(5, new CellSnapshot(5, "Network quality", null, 1, 1, 0, new HashMap<>(Map.of(1, new CellGroup(1, "How is the network?",
                new ArrayList<>(Arrays.asList(new CellIdentity(11, "Good", false, 0, 0, null), new CellIdentity(12, "Bad", false, 0, 0, null))))))));
        // The registry keeps its managers in a private map, so the field is opened by reflection
        // and the survey manager is added under the key "survey_manager".
        Field managers = ManagerRegistry.class.getDeclaredField("managers");
        managers.setAccessible(true);
        ((Map<String, BaseManager>) managers.get(registry)).put("survey_manager", new EQSurveyImplManager(app, registry,
                new EventMapCriterion(surveys), new BroadcastSender(new DefaultConfig(app)), Looper.getMainLooper(), registry.getNetworkState()));
        // code 7 shows survey 5, launched a minute ago
        CriteriaGroup questionnaire = new CriteriaGroup(7, 5, 60, 86_400, 3, new ArrayList<>(Arrays.asList(new DateElement(new Date(System.currentTimeMillis() - 60_000)))));
        // One counter, backed by a JSON file, is shared by the consumer, the task and the final
        // check, so the answer sent through manager 700 shows up here.
        FollowUpCounter counter = new FollowUpCounter(new JsonFileStore<>(app, "com.v3d.equalcore.persister_follow_up_event_questionnaires.json"));
        new EventQuestionnaireSurveyConsumer(app, new RankedCriteria(true, 0, new ArrayList<>(Arrays.asList(questionnaire))), registry, provider,
                new QuestionnaireCounterTask(counter)).startManager();
        // The task runs once, directly, with a mocked scheduler, and starts from the counter as
        // currently stored.
        new EventQuestionnaireTask(questionnaire, new SurveyController(registry), new SurveyDisplayPolicy(), counter, new EventTriggerMatcher(provider),
                new SurveyKpiReporter(registry, provider), new SurveyScheduler(), counter.loadCounter()).executeTask(mock(TaskScheduler.class));
        // The wait lets the survey broadcast go out before the sent intents are read.
        host.run("wait 500");

        // the app takes the survey from the broadcast, answers it and hands it back through manager 700
        EQSurveyImpl survey = null;
        // All broadcasts are scanned and the last new-survey intent wins; if none was sent, survey
        // stays null and the next line throws.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (EQSurveyFactory.ACTION_NEW_SURVEY.equals(intent.getAction())) {
                survey = intent.getParcelableExtra(EQSurveyFactory.EXTRA_SURVEY);
            }
        }
        EQQuestionImpl question = survey.getCurrentQuestion();
        // Index 1 picks the second answer in the list that the current question returns.
        survey.answer(question, question.getAnswers().get(1));
        ((SurveyManagerProxy) ServiceConnector.getInstance().getManager(700)).send(survey);
        host.run("wait 500");
        // The counter, reloaded from its store, now marks code 7 as answered.
        assertTrue(counter.loadCounter().isAnswered(7));
    }
}
