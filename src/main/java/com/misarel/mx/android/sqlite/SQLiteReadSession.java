/*
 * Read-only session that runs raw queries on the helper's readable database and keeps at most one
 * open cursor at a time. Each rawQuery closes the previous cursor, and closing the session closes
 * the last one. A returned cursor is therefore valid only until the next query or close. The
 * nested Log class logs read failures under a fixed tag.
 */
package com.misarel.mx.android.sqlite;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.misarel.mx.java.Logger;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class SQLiteReadSession extends SQLiteSession {

    Cursor cursor;

    public SQLiteReadSession(SQLiteSafeHelper parent, Object transactionTitle)
            throws InterruptedException, SqlLockTimeOutException {

        // Passing false keeps this session off the write lock and the session stack.
        super(parent, transactionTitle, false);
    }

    @Override
    public void close() {

        // The field is cleared after closing, so a repeated close skips this step.
        if (cursor != null ) {
            cursor.close();
            cursor = null;
        }
        super.close();
    }

    public Cursor rawQuery(@NonNull String query, @Nullable String... selectionArgs) {

        if (cursor != null) cursor.close();
        long start = System.currentTimeMillis();
        cursor = this.db.rawQuery(query, selectionArgs);
        // Positions on the first row so callers can read it directly; row count and elapsed
        // milliseconds are logged only at SQL_ALL.
        cursor.moveToFirst();
        if (logLevel.logReads()) Logger.DIRECT.d(getLogTag() + " rawQuery()",indent() + parsedSql(query, selectionArgs)
                + " (found " + cursor.getCount() + " record" + (cursor.getCount() != 1 ? "s" : "")
                + " in " + (System.currentTimeMillis() - start) + " ms.");
        return cursor;
    }

    public static class Log {

        public static void w(Exception msg) {
            Logger.DIRECT.w("DbRead Exception", ExceptionUtils.getStackTrace(msg));
        }

        public static void e(Exception msg) {
            Logger.DIRECT.e("DbRead Exception", ExceptionUtils.getStackTrace(msg));
        }

        public static void i(Exception msg) {
            // Info level logs only the message, without the stack trace that w and e log.
            Logger.DIRECT.i("DbRead Exception", msg.getMessage());
        }
    }
}
