/*
 * Covers TimeSpan and Timestamp arithmetic, lookups of IHasId enums by their numeric ids, and JSON
 * logging of a RestObject through LoggableObjectMapper. The nested enums give one set of distinct
 * ids and one with a repeat. Profile mixes annotated and plain fields to show which ones the
 * mapper writes.
 */
package com.misarel.mx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.misarel.mx.java.EnumOps;
import com.misarel.mx.java.IdOps;
import com.misarel.mx.java.TimeUnit;
import com.misarel.mx.java.data.Loggable;
import com.misarel.mx.java.data.LoggableObjectMapper;
import com.misarel.mx.java.data.RestObject;
import com.misarel.mx.java.exceptions.FailsafeException;
import com.misarel.mx.java.interfaces.IHasId;
import com.misarel.mx.java.time.TimeSpan;
import com.misarel.mx.java.time.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MxTimeIdAndRestObjectTest {

    enum Unique implements IHasId {
        A(10), B(20);
        final int id;
        Unique(int id) { this.id = id; }
        @Override public int getId() { return id; }
    }

    enum Repeated implements IHasId {
        /**
         * Both constants share id 1, so assertUniqueIDs has a repeat to refuse.
         */
        A(1), B(1);
        final int id;
        Repeated(int id) { this.id = id; }
        @Override public int getId() { return id; }
    }

    public static class Profile implements RestObject {
        /**
         * The annotation value renames this field to user in the output.
         */
        @Loggable("user") public String name = "ann";
        @Loggable public int level = 3;
        /**
         * This field is not annotated, so its value must not reach the JSON.
         */
        public String password = "secret";
    }

    @Test
    public void timeSpansCompareAcrossUnits() {
        TimeSpan oneMinute = TimeSpan.fromUnit(TimeUnit.MINUTES, 1);
        TimeSpan sixtySeconds = TimeSpan.newSeconds(60);
        assertEquals(oneMinute, sixtySeconds);
        assertTrue(TimeSpan.newSeconds(61).exceeds(oneMinute));
        // exceeds is strict: sixty seconds against one minute is equal, not more.
        assertFalse(sixtySeconds.exceeds(oneMinute));
        assertTrue(sixtySeconds.equalsOrExceeds(oneMinute));
        // 60 s minus 90 s gives -30 s.
        assertTrue(oneMinute.minus(TimeSpan.newSeconds(90)).isNegative());

        Calendar day = new GregorianCalendar(2024, Calendar.MARCH, 5, 10, 0);
        Timestamp morning = Timestamp.fromCalendar(day);
        // Starting at 10:00 local time, 13 hours reach 23:00 on the same day, while 14 hours reach
        // midnight of the next day.
        assertTrue(morning.isOnSameLocalDay(morning.after(TimeSpan.fromUnit(TimeUnit.HOURS, 13))));
        assertFalse(morning.isOnSameLocalDay(morning.after(TimeSpan.fromUnit(TimeUnit.HOURS, 14))));
    }

    @Test
    public void equalTimeSpansFindEachOtherInAHashSet() {
        Set<TimeSpan> spans = new HashSet<>(List.of(TimeSpan.fromUnit(TimeUnit.MINUTES, 1)));
        // Equal spans built from different units must also give equal hash codes, or this lookup
        // would miss.
        assertTrue(spans.contains(TimeSpan.newSeconds(60)));
    }

    @Test
    public void idsFindTheirEnumConstantAndRepeatsAreRefused() {
        assertEquals(Unique.B, EnumOps.findForId(Unique.class, 20));
        assertEquals(Unique.A, IdOps.generateEnumLookupTable(Unique.class).get(10));
        IdOps.assertUniqueIDs(Unique.class);
        assertThrows(FailsafeException.class, () -> IdOps.assertUniqueIDs(Repeated.class));
        // An id that no constant has raises IllegalArgumentException rather than returning null.
        assertThrows(IllegalArgumentException.class, () -> EnumOps.findForId(Unique.class, 30));
    }

    @Test
    public void restObjectLogsOnlyItsLoggableMembers() throws Exception {
        String json = new LoggableObjectMapper().writeValueAsString(new Profile());
        // The expected text has spaces around the colon, so the mapper is expected to write
        // indented JSON.
        assertTrue(json, json.contains("\"user\" : \"ann\""));
        assertTrue(json, json.contains("\"level\" : 3"));
        assertFalse(json, json.contains("secret"));
    }
}
