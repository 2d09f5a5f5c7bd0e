/*
 * Checks, without starting a kernel, the rules that turn a configuration section into scheduled
 * tasks and how those tasks are stored and read back. TaskListBuilder turns the configuration into
 * criteria, and TaskFactory turns one criteria into a Task carrying a ScheduleCriteria.
 * TaskManagerDatabase stores that task under a trigger id, and TaskReader peeks at what is due by
 * a given time. CriteriaFactory maps a stored task back to the criteria that the runner executes,
 * closing the loop that the runner itself follows.
 */
package com.v3d.equalcore.internal.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.v3d.equalcore.internal.config.KernelConfiguration;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.database2.TaskManagerDatabase;
import com.v3d.equalcore.internal.kernel.KernelMode;
import com.v3d.equalcore.internal.mapping.TaskMapperFactory;
import com.v3d.equalcore.internal.scenario.criteria.NetworkCriterion;
import com.v3d.equalcore.internal.scheduling.criteria.Criteria2;
import com.v3d.equalcore.internal.scheduling.criteria.CriteriaFactory;
import com.v3d.equalcore.internal.scheduling.criteria.RoamingIntervalCriteria;
import com.v3d.equalcore.internal.scheduling.criteria.ThresholdCriteria;
import com.v3d.equalcore.internal.settings.CounterState;
import com.v3d.equalcore.internal.settings.RoamingSettings;
import com.v3d.equalcore.internal.task.ScheduleCriteria;
import com.v3d.equalcore.internal.task.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskSchedulingRulesTest {

    /**
     * A null name leaves the parameters empty. The section type is the scenario Criteria2, not the
     * scheduling Criteria2 imported above, which is why it is written fully qualified.
     */
    private static KernelConfiguration configuration(String name, com.v3d.equalcore.internal.scenario.criteria.Criteria2 value) {
        HashMap<String, com.v3d.equalcore.internal.scenario.criteria.Criteria2> parameters = new HashMap<>();
        if (name != null) {
            parameters.put(name, value);
        }
        return new KernelConfiguration(false, null, 0L, 0, 0, null, null, null, parameters, null, null, 0);
    }

    /**
     * The same seconds value is passed for both interval arguments, with the filter off and
     * roaming off.
     */
    private static NetworkCriterion spooler(boolean enabled, int seconds) {
        return new NetworkCriterion(enabled, seconds, seconds, 0, 0, new CounterState(false, 0, 0),
                new RoamingSettings(), RoamingMode.OFF, null);
    }

    @Test
    public void theSpoolerSectionBuildsAThresholdAndAServiceTaskWithItsDelay() {
        TaskListBuilder builder = new TaskListBuilder();
        // An empty configuration yields no criteria at all.
        assertTrue(builder.buildTaskConfigurations(configuration(null, null)).isEmpty());

        List<Criteria2> built = builder.buildTaskConfigurations(configuration("spooler_manager", spooler(true, 300)));
        // The spooler section yields exactly two criteria in this order, threshold then interval;
        // the later tests rely on index 1 being the interval one.
        assertEquals(2, built.size());
        assertTrue(built.get(0) instanceof ThresholdCriteria);
        assertTrue(built.get(1) instanceof RoamingIntervalCriteria);

        // The start must lie 300 s after creation, so it is bracketed between before + 300000 ms
        // and now + 300000 ms, which tolerates the time createTask takes.
        long before = System.currentTimeMillis();
        Task task = new TaskFactory().createTask(built.get(1));
        ScheduleCriteria criteria = task.getScheduleBundle();
        assertTrue(criteria.getStartTimestamp() >= before + 300_000L);
        assertTrue(criteria.getStartTimestamp() <= System.currentTimeMillis() + 300_000L);
        assertTrue(criteria.isNetworkRequired());
        assertFalse(criteria.isExactTimeRequired());

        // The stored task reads back as the criteria that the runner executes
        Criteria2 read = new CriteriaFactory(new TaskMapperFactory()).create(task, criteria);
        assertTrue(read instanceof RoamingIntervalCriteria);
    }

    @Test
    public void disabledOrZeroIntervalSectionsGiveNoTask() {
        TaskFactory factory = new TaskFactory();
        TaskListBuilder builder = new TaskListBuilder();
        // A disabled section, and an enabled one with a zero interval, may still produce criteria,
        // but the factory must build no task from any of them.
        for (Criteria2 criteria : builder.buildTaskConfigurations(configuration("spooler_manager", spooler(false, 300)))) {
            assertNull(factory.createTask(criteria));
        }
        for (Criteria2 criteria : builder.buildTaskConfigurations(configuration("spooler_manager", spooler(true, 0)))) {
            assertNull(factory.createTask(criteria));
        }
    }

    @Test
    public void theRunDeletesTheStoredCriteriaAndARebuiltTaskIsStoredAgain() throws Exception {
        TaskManagerDatabase store = new TaskManagerDatabase(RuntimeEnvironment.getApplication());
        Criteria2 spooler = new TaskListBuilder().buildTaskConfigurations(configuration("spooler_manager", spooler(true, 300))).get(1);
        Task task = new TaskFactory().createTask(spooler);
        // The reader below looks the task up by this same trigger id.
        task.getScheduleBundle().setTriggerId(3010);
        store.saveTask(task, false);
        // 400 s ahead is past the 300 s delay, so the stored task reads back as due.
        long later = System.currentTimeMillis() + 400_000L;
        Task due = new TaskReader(store).peekTask(later, 3010);

        // Once the task ran, the runner deletes the criteria that it read back: nothing is due
        ScheduleCriteria ran = new CriteriaFactory(new TaskMapperFactory()).create(due, due.getScheduleBundle()).getScheduleCriteria();
        store.deleteCriteria(ran);
        assertNull(new TaskReader(store).peekTask(later, 3010));

        // A task rebuilt on that criteria (a scenario's own schedule) is stored again, as the runner does
        Task rebuilt = new Task(1, KernelMode.SAMPLING, due.getName(), due.getTaskEntityConfigurationContent(), ran);
        store.deleteTask(rebuilt);
        store.saveTask(rebuilt, false);
        // Found again by name at the same time and trigger id.
        assertEquals(due.getName(), new TaskReader(store).peekTask(later, 3010).getName());
    }

    @Test
    public void savingAStoredTaskAgainKeepsItsNewSchedule() throws Exception {
        TaskManagerDatabase store = new TaskManagerDatabase(RuntimeEnvironment.getApplication());
        Task task = new TaskFactory().createTask(new TaskListBuilder().buildTaskConfigurations(configuration("spooler_manager", spooler(true, 300))).get(1));
        task.getScheduleBundle().setTriggerId(3011);
        store.saveTask(task, false);

        // A second task with a 900 s delay goes under the same trigger id 3011.
        Task rescheduled = new TaskFactory().createTask(new TaskListBuilder().buildTaskConfigurations(configuration("spooler_manager", spooler(true, 900))).get(1));
        rescheduled.getScheduleBundle().setTriggerId(3011);
        // At 400 s the first 300 s start would be due but the 900 s start is not, so a null peek
        // shows that the second save replaced the first schedule.
        store.saveTask(rescheduled, false);

        // Due under the old delay, not under the new one
        assertNull(new TaskReader(store).peekTask(System.currentTimeMillis() + 400_000L, 3011));
    }
}
