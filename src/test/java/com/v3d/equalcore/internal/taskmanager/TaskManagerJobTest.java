/*
 * Drives the kernel's task manager end to end under Robolectric. Each test injects a configuration
 * section, which should leave a pending Android JobScheduler job and a task stored in
 * task_manager.db. It then fires jobs through runAsync and reads the outcome the listener reports.
 * One test checks that the spooler task is refused before its 2 s interval elapses and runs after
 * it; the other uses TaskRecorder to check that a task handing back no next run runs once and
 * never again. Both rely on wall-clock sleeps, so the intervals in the configuration and the sleep
 * lengths must stay in step.
 */
package com.v3d.equalcore.internal.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.v3d.equalcore.internal.config.KernelConfiguration;
import com.v3d.equalcore.internal.kernel.core.Kernel;
import com.v3d.equalcore.internal.scenario.criteria.NetworkCriterion;
import com.v3d.equalcore.internal.scenario.criteria.RankedCriteria;
import com.v3d.equalcore.internal.scenario.criteria.group.CriteriaGroup;
import com.v3d.equalcore.internal.scenario.criteria.group.element.DateElement;
import com.v3d.equalcore.internal.scenario.criteria.group.element.Element2;
import com.v3d.equalcore.internal.storage.CubeDatabaseManager;
import com.v3d.equalcore.internal.storage.KernelFixture;
import com.v3d.equalcore.internal.task.scheduler.BaseTrigger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerJobTest {

    /**
     * Filled by listener callbacks that may arrive on another thread; a blocking queue lets run
     * wait for the first outcome instead of polling.
     */
    private final LinkedBlockingQueue<String> outcomes = new LinkedBlockingQueue<>();

    /**
     * Fires one job and returns "ran" on success, "nothing due" on failure, or null if neither
     * arrives within 5 seconds. The queue is cleared first so that an outcome left over from an
     * earlier call is never returned for this one.
     */
    private String run(TaskManager tasks, int jobId) throws InterruptedException {
        outcomes.clear();
        tasks.runAsync(jobId, new TaskRunner.ResultListener() {
            @Override
            public void onSuccess(boolean eventuallySucceed) {
                outcomes.add("ran");
            }

            @Override
            public void onFailure(boolean eventuallySucceed) {
                outcomes.add("nothing due");
            }
        });
        return outcomes.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void theSpoolerTaskRunsWhenDueNotBeforeAndIsStoredForARestart() throws Exception {
        Kernel kernel = KernelFixture.initKernel();
        KernelConfiguration config = KernelFixture.manager(kernel).getConfig();
        // Read first so that the replacement below can copy its filter, group, roaming mode and
        // sample count, changing only the two interval values.
        NetworkCriterion spooler = config.getParameter("spooler_manager");
        // The configuration asks for a KPI upload every 2 seconds
        config.getParameters().put("spooler_manager", new NetworkCriterion(true, 2, 2, 0, 0,
                spooler.getFilter(), spooler.getGroup(), spooler.getRoamingMode(), spooler.getSampleCount()));
        // As Kernel.start() does once the licence lets it start
        TaskManager tasks = kernel.getCubeManager();
        // The assertions below expect this call to have registered a pending job and written the
        // task to the database.
        tasks.injectConfiguration(config);

        JobScheduler jobs = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int jobId = -1;
        // Ids are compared through BaseTrigger.getBaseId rather than directly, so any job whose id
        // maps to the network-internet base matches; if several do, the last one wins.
        for (JobInfo job : jobs.getAllPendingJobs()) {
            if (BaseTrigger.getBaseId(job.getId()) == BaseTrigger.JOB_SCHEDULER_NETWORK_INTERNET_ID) {
                jobId = job.getId();
            }
        }
        // -1 remains only when no pending job matched.
        assertNotEquals(-1, jobId);

        // A restart of the core reads the task back from task_manager.db
        TaskReader reader = new TaskReader(CubeDatabaseManager.getInstance().getDataStore().getTaskManagerDatabase());
        // Peeking 2.5 s ahead reaches past the 2 s interval, so the stored task must already be
        // readable as due by then.
        assertNotNull(reader.peekTask(System.currentTimeMillis() + 2_500L, BaseTrigger.getBaseId(jobId)));

        // Right after injection the 2 s interval has not elapsed, so the runner reports failure;
        // after sleeping 2.1 s, past that interval, the same job id runs.
        assertEquals("nothing due", run(tasks, jobId));
        Thread.sleep(2_100L);
        assertEquals("ran", run(tasks, jobId));
    }

    @Test
    public void aTaskThatHandsBackNoNextRunDoesNotRunAgain() throws Exception {
        Kernel kernel = KernelFixture.initKernel();
        KernelConfiguration config = KernelFixture.manager(kernel).getConfig();
        // Built before the configuration is injected so that every task the runner builds goes
        // through the recording factory.
        TaskRecorder recorder = new TaskRecorder(kernel);
        // A questionnaire that expires 2 seconds after its launch: past that, its task has no next run
        ArrayList<Element2> launch = new ArrayList<>(Collections.singletonList(new DateElement(new Date())));
        config.getParameters().put("event_questionnaire_manager", new RankedCriteria(true, 1,
                new ArrayList<>(Collections.singletonList(new CriteriaGroup(7, 5, 60, 2, 3, launch)))));
        recorder.tasks.injectConfiguration(config);
        Thread.sleep(2_100L);
        // The first pass must see exactly one run (1 - 0) and the second none (1 - 1). Only the
        // bare class name is counted, so the "submit" or "cancel" entries that a task adds when it
        // hands itself back are ignored.
        for (int fire = 0; fire < 2; fire++) {
            recorder.ran.clear();
            // Rewriting every stored start to the past makes the runner consider each task due
            // regardless of its delay, so only the task's own answer decides whether it runs
            // again.
            TaskRecorder.dueNow();
            recorder.fireAll();
            assertEquals(recorder.ran.toString(), 1 - fire, Collections.frequency(recorder.ran, "EventQuestionnaireTask"));
        }
    }
}
