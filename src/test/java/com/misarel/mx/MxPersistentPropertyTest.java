/*
 * Checks persistent properties backed by SharedPreferences, and a SQLite helper, under
 * Robolectric. Properties are configured through a builder chain ending in setInitialValue, which
 * already places the value in the preferences file. Later sets write through and notify listeners
 * only when the value changes.
 */
package com.misarel.mx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.SharedPreferences;
import com.misarel.mx.android.serializationUtil.PersistentLong;
import com.misarel.mx.android.serializationUtil.PersistentString;
import com.misarel.mx.android.sqlite.SQLiteSafeHelper;
import com.misarel.mx.android.sqlite.SQLiteWriteSession;
import com.misarel.mx.android.sqlite.SqlTableDef;
import com.misarel.mx.java.exceptions.NullArgumentException;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MxPersistentPropertyTest {

    /**
     * Both properties in this file share one private preferences file, so their keys must differ.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("mx-test", Context.MODE_PRIVATE);
    }

    @Test
    public void persistentValuesAreStoredNotifiedAndNullChecked() {
        SharedPreferences file = prefs();
        PersistentLong counter = (PersistentLong) PersistentLong.constructNew()
                .setFile(file).setKey("counter").setNonNull().setInitialValue(1L);
        // The initial value is in the file before any set call; -1 is only the default for the
        // read.
        assertEquals(1L, file.getLong("counter", -1));

        List<Long> seen = new ArrayList<>();
        counter.addOnChangedEventCallback(seen::add);
        counter.set(5L);
        // An equal second set raises no callback, so seen holds a single 5.
        counter.set(5L);
        assertEquals(5L, file.getLong("counter", -1));
        assertEquals(List.of(5L), seen);
        assertThrows(NullArgumentException.class, () -> counter.set(null));

        PersistentString hash = (PersistentString) PersistentString.constructNew()
                .setFile(file).setKey("hash").setNullable().setInitialValue("abc");
        // On a nullable property, null removes the key instead of storing a value, and
        // resetToInitialValue later puts the initial value back.
        hash.set(null);
        assertFalse(file.contains("hash"));
        assertNull(hash.get());
        hash.resetToInitialValue();
        assertEquals("abc", file.getString("hash", null));
    }

    @Test
    public void sqliteHelperRecreatesInsideASessionAndReadsRealsAtFullPrecision() throws Exception {
        SQLiteSafeHelper db = new SQLiteSafeHelper(RuntimeEnvironment.getApplication(), "mx-test.db", 1,
                new SqlTableDef("CREATE TABLE t (_id INTEGER PRIMARY KEY, v REAL)")) {};
        // The session is opened before recreate, so recreating the table runs while the write
        // session is held; try-with-resources closes it after commit.
        try (SQLiteWriteSession session = db.openWriteSession()) {
            db.recreate();
            session.execSQL("INSERT INTO t (v) VALUES (?)", 1234567.891);
            session.commit();
        }
        // A delta of 0.0 demands the exact double. A value passed through float would come back as
        // 1234567.875, since float keeps only 24 significant bits.
        assertEquals(1234567.891, db.<Double>getValue("SELECT v FROM t", null), 0.0);
    }
}
