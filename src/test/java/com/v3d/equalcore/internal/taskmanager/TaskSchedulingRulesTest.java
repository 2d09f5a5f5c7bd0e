package com.v3d.equalcore.internal.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.v3d.equalcore.internal.config.KernelConfiguration;
import com.v3d.equalcore.external.manager.RoamingMode;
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

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskSchedulingRulesTest {

    private static KernelConfiguration configuration(String name, com.v3d.equalcore.internal.scenario.criteria.Criteria2 value) {
        HashMap<String, com.v3d.equalcore.internal.scenario.criteria.Criteria2> parameters = new HashMap<>();
        if (name != null) {
            parameters.put(name, value);
        }
        return new KernelConfiguration(false, null, 0L, 0, 0, null, null, null, parameters, null, null, 0);
    }

    private static NetworkCriterion spooler(boolean enabled, int seconds) {
        return new NetworkCriterion(enabled, seconds, seconds, 0, 0, new CounterState(false, 0, 0),
                new RoamingSettings(), RoamingMode.OFF, null);
    }

    @Test
    public void theSpoolerSectionBuildsAThresholdAndAServiceTaskWithItsDelay() {
        TaskListBuilder builder = new TaskListBuilder();
        assertTrue(builder.buildTaskConfigurations(configuration(null, null)).isEmpty());

        List<Criteria2> built = builder.buildTaskConfigurations(configuration("spooler_manager", spooler(true, 300)));
        assertEquals(2, built.size());
        assertTrue(built.get(0) instanceof ThresholdCriteria);
        assertTrue(built.get(1) instanceof RoamingIntervalCriteria);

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
        for (Criteria2 criteria : builder.buildTaskConfigurations(configuration("spooler_manager", spooler(false, 300)))) {
            assertNull(factory.createTask(criteria));
        }
        for (Criteria2 criteria : builder.buildTaskConfigurations(configuration("spooler_manager", spooler(true, 0)))) {
            assertNull(factory.createTask(criteria));
        }
    }
}
