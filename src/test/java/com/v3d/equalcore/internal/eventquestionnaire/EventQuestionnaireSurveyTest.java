/*
 * Wires a real survey manager, a follow-up counter backed by a JSON file and a started
 * questionnaire consumer around a mocked registry, spooler and KPI provider, then drives event
 * questionnaire tasks through them. The registry mock hands out the real survey manager and the
 * mock spooler, so a shown survey arrives as an ACTION_NEW_SURVEY broadcast and reported KPIs
 * arrive as saveKpi2 calls. The tests check three cases: a launched questionnaire is shown and its
 * answer reported, a future launch date or an unmet trigger shows nothing, and a survey cancelled
 * before its show date is never broadcast.
 */
package com.v3d.equalcore.internal.eventquestionnaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.inpc.server.BroadcastSender;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.config.KernelConfiguration;
import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.eventquestionnaire.support.EventTriggerMatcher;
import com.v3d.equalcore.internal.eventquestionnaire.support.FollowUpCounter;
import com.v3d.equalcore.internal.eventquestionnaire.support.QuestionnaireCounterTask;
import com.v3d.equalcore.internal.eventquestionnaire.support.SurveyController;
import com.v3d.equalcore.internal.eventquestionnaire.support.SurveyDisplayPolicy;
import com.v3d.equalcore.internal.eventquestionnaire.support.SurveyKpiReporter;
import com.v3d.equalcore.internal.eventquestionnaire.support.SurveyScheduler;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.survey.EQSurveyKpi;
import com.v3d.equalcore.internal.kpi.cell.CellGroup;
import com.v3d.equalcore.internal.kpi.cell.CellIdentity;
import com.v3d.equalcore.internal.kpi.cell.CellSnapshot;
import com.v3d.equalcore.internal.observer.ConfigObservable;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.scenario.criteria.EventMapCriterion;
import com.v3d.equalcore.internal.scenario.criteria.RankedCriteria;
import com.v3d.equalcore.internal.scenario.criteria.group.CriteriaGroup;
import com.v3d.equalcore.internal.scenario.criteria.group.element.DateElement;
import com.v3d.equalcore.internal.scenario.criteria.group.element.Element2;
import com.v3d.equalcore.internal.scenario.criteria.group.element.NamedElement;
import com.v3d.equalcore.internal.services.netstat.JsonFileStore;
import com.v3d.equalcore.internal.spooler.KpiSpooler;
import com.v3d.equalcore.internal.survey.EQSurveyFactory;
import com.v3d.equalcore.internal.survey.service.EQQuestionImpl;
import com.v3d.equalcore.internal.survey.service.EQSurveyImpl;
import com.v3d.equalcore.internal.survey.service.EQSurveyImplManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

/**
 * An event questionnaire whose launch date has come is shown through the survey manager; the
 * application's answer comes back to the questionnaire consumer, which reports it as KPIs.
 */
@RunWith(RobolectricTestRunner.class)
public class EventQuestionnaireSurveyTest {

    /**
     * The survey id used both in the survey configuration and in every questionnaire built by
     * questionnaire().
     */
    private static final int SURVEY = 5;
    private final Application context = RuntimeEnvironment.getApplication();
    private final KpiSpooler spooler = mock(KpiSpooler.class);
    private final KpiProviderService provider = mock(KpiProviderService.class);
    private final ManagerRegistry registry = mock(ManagerRegistry.class);
    /**
     * A questionnaire whose launch date lies one minute before the test instance is created, so it
     * counts as already launched.
     */
    private final CriteriaGroup launched = questionnaire(new DateElement(new Date(System.currentTimeMillis() - 60_000)));
    private FollowUpCounter counter;
    private EQSurveyImplManager surveys;

    @Before
    public void setUp() throws Exception {
        // Initializes the static KPI builder before anything below can build KPIs.
        EQKpiBuilder.init(ConfigObservable.getInstance(), mock(KernelConfiguration.class));
        HashMap<Integer, CellGroup> questions = new HashMap<>();
        questions.put(1, new CellGroup(1, "How is the network?", new ArrayList<>(Arrays.asList(
                new CellIdentity(11, "Good", false, 0, 0, null), new CellIdentity(12, "Bad", false, 0, 0, null)))));
        HashMap<Integer, CellSnapshot> configured = new HashMap<>();
        // Survey 5 holds question 1, whose two answers are 11 and 12; answering index 1 in the
        // first test picks 12.
        configured.put(SURVEY, new CellSnapshot(SURVEY, "Network quality", null, 1, 1, 0, questions));
        surveys = new EQSurveyImplManager(context, registry, new EventMapCriterion(configured), new BroadcastSender(new DefaultConfig(context)),
                Looper.getMainLooper(), null);
        // Only these two registry calls are stubbed. Any other manager the code asks the mock for
        // comes back as null.
        when(registry.getSurveyManager()).thenReturn(surveys);
        when(registry.getSpoolerManager()).thenReturn(spooler);
        // The counter persists to a JSON file, which the first test reads back to see that
        // questionnaire 7 was answered.
        counter = new FollowUpCounter(new JsonFileStore<>(context, "com.v3d.equalcore.persister_follow_up_event_questionnaires.json"));
        // The consumer is started with the launched questionnaire as its only ranked criterion, so
        // the submitted answer can come back to it.
        new EventQuestionnaireSurveyConsumer(context, new RankedCriteria(true, 0, new ArrayList<>(Arrays.asList(launched))), registry, provider,
                new QuestionnaireCounterTask(counter)).start();
    }

    @Test
    public void aLaunchedQuestionnaireIsShownAndItsAnswerReported() throws Exception {
        // Checks the launched questionnaire and shows its survey. Idling the main looper delivers
        // the broadcast that shownSurvey() looks for.
        task(launched).checkAndDisplay();
        shadowOf(Looper.getMainLooper()).idle();

        EQSurveyImpl survey = shownSurvey();
        // The survey carries questionnaire code 7 from questionnaire(), not survey id 5.
        assertEquals(7, survey.getEventQuestionnaireIdentifier());
        EQQuestionImpl question = survey.getCurrentQuestion();
        survey.answer(question, question.getAnswers().get(1));
        assertTrue(survey.isCompleted());
        // The survey is submitted on behalf of "app", and the looper is idled again so the answer
        // reaches the spooler.
        surveys.submitSurvey(survey, "app");
        shadowOf(Looper.getMainLooper()).idle();

        // The questionnaire's status and the survey's answers reach the spooler
        ArgumentCaptor<EQKpiInterface> kpis = ArgumentCaptor.forClass(EQKpiInterface.class);
        verify(spooler, org.mockito.Mockito.times(2)).saveKpi2(kpis.capture());
        // Index 1 is the second saved KPI, the survey answers; it must name survey 5 and the event
        // questionnaire service.
        EQSurveyKpi answered = (EQSurveyKpi) kpis.getAllValues().get(1);
        assertEquals(Integer.valueOf(SURVEY), answered.getSurveyId());
        assertEquals(EQService.EVENT_QUESTIONNAIRE, answered.getService());
        // The counter file now marks questionnaire 7 as answered.
        assertTrue(counter.loadCounter().isAnswered(7));
    }

    @Test
    public void aQuestionnaireWaitsForItsLaunchDateAndItsTriggers() {
        // Not launched yet
        task(questionnaire(new DateElement(new Date(System.currentTimeMillis() + 60_000)))).checkAndDisplay();
        // Launched, but the application was never opened the five times its trigger asks
        task(questionnaire(new DateElement(new Date(System.currentTimeMillis() - 60_000)),
                new NamedElement("com.alvelix.id", true, 5))).checkAndDisplay();
        // A single idle lets anything the two checks posted run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(shadowOf(context).getBroadcastIntents().stream()
                .anyMatch(intent -> EQSurveyFactory.ACTION_NEW_SURVEY.equals(intent.getAction())));
        // Neither task reported anything.
        verify(spooler, never()).saveKpi2(any());
    }

    @Test
    public void aSurveyCancelledBeforeItsShowDateIsNotShown() throws Exception {
        long now = System.currentTimeMillis();
        // Schedules the survey one minute ahead under questionnaire code 7, then cancels it.
        // Idling two minutes moves the looper past the show date, and still no broadcast may
        // follow.
        surveys.showSurvey(launched, now, 7, EventQuestionnaireSurveyConsumer.getConfigName(), now + 60_000);
        surveys.cancelSurvey(7);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));

        assertFalse(shadowOf(context).getBroadcastIntents().stream()
                .anyMatch(intent -> EQSurveyFactory.ACTION_NEW_SURVEY.equals(intent.getAction())));
    }

    private static CriteriaGroup questionnaire(Element2... elements) {
        // code 7, survey 5, one display a minute, open for a day, at most 3 displays a day
        return new CriteriaGroup(7, SURVEY, 60, 86_400, 3, new ArrayList<>(Arrays.asList(elements)));
    }

    /**
     * Builds a task for one questionnaire from fresh collaborators around the shared registry,
     * provider and counter. The last argument is a snapshot loaded from the counter when the task
     * is built.
     */
    private EventQuestionnaireTask task(CriteriaGroup questionnaire) {
        return new EventQuestionnaireTask(questionnaire, new SurveyController(registry),
                new SurveyDisplayPolicy(), counter, new EventTriggerMatcher(provider), new SurveyKpiReporter(registry, provider),
                new SurveyScheduler(), counter.loadCounter());
    }

    /**
     * Returns the survey carried by the first ACTION_NEW_SURVEY broadcast sent so far, and fails
     * the test if there is none.
     */
    private EQSurveyImpl shownSurvey() {
        for (Intent intent : shadowOf(context).getBroadcastIntents()) {
            if (EQSurveyFactory.ACTION_NEW_SURVEY.equals(intent.getAction())) {
                return intent.getParcelableExtra(EQSurveyFactory.EXTRA_SURVEY);
            }
        }
        throw new AssertionError("no survey shown");
    }
}
