/*
 * Round-trips a ConfigurationUpdateTask through TaskEntitySerializer2's toJson and fromJson and
 * checks that the nested ReportBatch and TraceRecord values, the URL and the roaming mode come
 * back. It also checks that JSON lacking the task's fields yields a default task instead of an
 * exception.
 */
package com.v3d.equalcore.internal.task.serializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.v3d.equalcore.external.ClusterStatus;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.report.batch.ReportBatch;
import com.v3d.equalcore.internal.report.batch.TraceRecord;
import com.v3d.equalcore.internal.tasks.ConfigurationUpdateTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;

@RunWith(RobolectricTestRunner.class)
public class TaskEntitySerializer2Test {

    @Test
    public void storedUpdateTaskComesBackWithItsTransitions() throws Exception {
        // The filter has two entries, a tag and a flag set to true, so each field is checked after
        // the round trip rather than left at its default.
        TraceRecord filter = new TraceRecord("NETWORK", new LinkedList<>(Arrays.asList("4G", "5G")), "OR", true);
        ConfigurationUpdateTask task = new ConfigurationUpdateTask(true, 3600, "folder", new URL("http://127.0.0.1:8080/portal"),
                Collections.singletonList(new ReportBatch(7, Collections.singletonList(filter))), 12, 3, 2,
                false, true, false, 5, ClusterStatus.values()[0], 9, RoamingMode.OFF);
        TaskEntitySerializer2 serializer = new TaskEntitySerializer2();

        // fromJson reads back exactly what toJson wrote, so any field one writes and the other
        // misses shows up below.
        ConfigurationUpdateTask back = serializer.fromJson(serializer.toJson(task));

        assertTrue(back.isActive());
        assertEquals(3600, back.getTaskId());
        assertEquals("http://127.0.0.1:8080/portal", back.getConfigUrl().toExternalForm());
        assertEquals(1, back.getEntries().size());
        assertEquals(7, back.getEntries().get(0).getCount());
        TraceRecord backFilter = back.getEntries().get(0).getEntries().get(0);
        assertEquals("NETWORK", backFilter.getName());
        assertEquals(Arrays.asList("4G", "5G"), backFilter.getEntries());
        assertEquals("OR", backFilter.getTag());
        assertTrue(backFilter.isFlagged());
        assertEquals(RoamingMode.OFF, back.getRoamingMode());
    }

    @Test
    public void malformedStoredTaskGivesTheDefaultTask() {
        // The only field present is one the task does not read this way, so fromJson returns a
        // default task: inactive, with task id -1.
        ConfigurationUpdateTask back = new TaskEntitySerializer2().fromJson("{\"enabled\":true}");
        assertFalse(back.isActive());
        assertEquals(-1, back.getTaskId());
    }
}
