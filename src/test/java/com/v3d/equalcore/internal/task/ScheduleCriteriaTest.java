/*
 * Checks ScheduleCriteria as plain objects and as ORMLite tables. The copy constructor is tested
 * for carrying over the stored id as well as the schedule fields and flags. The setters are tested
 * for their network and latency rules. Table metadata is built from the annotations with
 * SqliteAndroidDatabaseType, with no database, to confirm the column names and the foreign key the
 * task database relies on.
 */
package com.v3d.equalcore.internal.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.j256.ormlite.db.SqliteAndroidDatabaseType;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.table.TableInfo;
import com.v3d.equalcore.internal.kernel.KernelMode;

import org.junit.Test;

public class ScheduleCriteriaTest {

    @Test
    public void copyKeepsTheScheduleAndTheStoredId() {
        ScheduleCriteria criteria = new ScheduleCriteria(3010, 5000L, 100L, 1, 0, 1, 1, 0);
        // The id is set after construction, so the copy must carry it over separately from the
        // constructor's fields.
        criteria.setId(7);
        ScheduleCriteria copy = new ScheduleCriteria(criteria);
        assertEquals(7, copy.getId());
        assertEquals(3010, copy.getTriggerId());
        assertEquals(5000L, copy.getStartTimestamp());
        assertTrue(copy.isChargingRequired());
        assertFalse(copy.isDeviceIdleRequired());
        assertTrue(copy.isExactTimeRequired());
        assertFalse(copy.isDozeAuthorized());
    }

    @Test
    public void latencyAndNetworkRules() {
        ScheduleCriteria criteria = new ScheduleCriteria();
        // A new criteria needs no network; setting a network type of 1 makes it required.
        assertFalse(criteria.isNetworkRequired());
        criteria.setRequiredNetworkType(1);
        assertTrue(criteria.isNetworkRequired());

        // setMinimumLatency takes the start time from the clock, so it is bracketed between before
        // + 45 000 and now + 45 000 rather than compared exactly.
        long before = System.currentTimeMillis();
        criteria.setMinimumLatency(45000L);
        assertTrue(criteria.getStartTimestamp() >= before + 45000L);
        assertTrue(criteria.getStartTimestamp() <= System.currentTimeMillis() + 45000L);

        criteria.setIsExactTimeRequired(true);
        criteria.setDozeAuthorized(true);
        assertTrue(criteria.isExactTimeRequired() && criteria.isDozeAuthorized());
    }

    @Test
    public void tablesHoldTheColumnsThatTheTaskDatabaseQueries() throws Exception {
        SqliteAndroidDatabaseType type = new SqliteAndroidDatabaseType();
        // TableInfo reads the class annotations and fails with an exception on a malformed
        // mapping, so building it is itself a check.
        TableInfo<ScheduleCriteria, Integer> criteria = new TableInfo<>(type, ScheduleCriteria.class);
        for (String column : new String[]{"schedule_criteria_id", "trigger_id", "start_timestamp", "network_type"}) {
            assertNotNull(criteria.getFieldTypeByColumnName(column));
        }
        TableInfo<Task, Integer> task = new TableInfo<>(type, Task.class);
        // The task's schedule_criteria column must be a foreign field pointing at a
        // ScheduleCriteria row.
        FieldType foreign = task.getFieldTypeByColumnName("schedule_criteria");
        assertTrue(foreign.isForeign());
        assertNotNull(task.getFieldTypeByColumnName("name"));
        // A Task's consumer class is the name of its kernel mode, here "SAMPLING".
        assertEquals(KernelMode.SAMPLING.name(), new Task(1, KernelMode.SAMPLING, "n", "{}", new ScheduleCriteria()).getConsumerClass());
    }
}
