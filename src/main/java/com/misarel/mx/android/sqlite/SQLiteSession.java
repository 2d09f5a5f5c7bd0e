/*
 * Base session that wraps one use of the helper's database and must be closed, usually by
 * try-with-resources. A writable session takes the helper's write lock with a timeout and pushes
 * itself on the session stack before fetching the writable database; close pops it, releases the
 * lock and counts the transaction. Sessions nest by counting instead of by new objects:
 * createSubSession raises a counter and close lowers it, until the outermost close does the real
 * work. The remaining helpers format SQL, values and indentation for the debug log.
 */
package com.misarel.mx.android.sqlite;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.misarel.mx.android.debugUtil.MxLogChannel;
import com.misarel.mx.java.LogPolicy;
import com.misarel.mx.java.Logger;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDateTime;

public class SQLiteSession implements AutoCloseable {

    /**
     * Set from the helper's database getter, or by the helper's creation callbacks while this
     * session is on top of the stack.
     */
    protected SQLiteDatabase db;
    protected final SQLiteSafeHelper parent;
    private final boolean writable;
    protected boolean committed, closed;
    protected final String sessionTitle;
    protected final long startTime;
    protected int subSession;
    /**
     * Seconds to wait for the write lock.
     */
    private final int LOCK_TIMEOUT = 15;
    /**
     * The default logs the start and end of sessions but no SQL, as the LogLevel checks show.
     */
    LogLevel logLevel = LogLevel.TRANSACTIONS;
    /**
     * The creating thread; indent compares it to decide whether the write-stack depth applies to a
     * read session.
     */
    Thread thread ;
    private final Logger _Log = Logger.newDefaultInstance(
            MxLogChannel.BACKGROUND_PROCESSES, LogPolicy.ALLOW_ALL).setTagGetterFunc(this::getLogTag);

    enum LogLevel {NONE, TRANSACTIONS, SQL_WRITE, SQL_ALL;

        boolean logReads() { return this == SQL_ALL; }
        boolean logWrites() { return this == SQL_ALL || this == SQL_WRITE ; }
        boolean logTransactions() { return this != NONE; }
    }

    public SQLiteSession(SQLiteSafeHelper parent, Object sessionTitle, boolean writable)
    throws SqlLockTimeOutException, InterruptedException {

        subSession = 0;
        this.parent = parent;
        this.writable = writable;
        this.thread = Thread.currentThread();
        // A String title is used as is, a Class gives its simple name, and any other object gives
        // its class's simple name.
        if (sessionTitle == null) this.sessionTitle = null;
        else {
            if (sessionTitle instanceof String) this.sessionTitle = sessionTitle.toString();
            else if (sessionTitle instanceof Class) this.sessionTitle = ((Class)sessionTitle).getSimpleName();
            else this.sessionTitle = sessionTitle.getClass().getSimpleName();
        }

        this.startTime = System.currentTimeMillis();

        if (logLevel.logTransactions()) {
            if (this.sessionTitle != null) {
                _Log.d(indent() + "Start of " +
                        (writable ? "Transaction" : "Query") +
                        " '" + this.sessionTitle + "'");
            }
        }

        // The lock is reentrant, so one thread can open a write session inside another. Other
        // threads wait up to the timeout and then get SqlLockTimeOutException. Read sessions never
        // lock.
        if (writable && !parent.writeLock.tryLock(LOCK_TIMEOUT, TimeUnit.SECONDS))
            throw new SqlLockTimeOutException("Database Lock timeout of " + LOCK_TIMEOUT + " seconds expired");

        try {
            // Pushed before getWritableDatabase, because that call may run onCreate, onUpgrade and
            // onOpen, which read the top of the stack.
            if (writable) parent.sessionStack.push((SQLiteWriteSession) this);
            db = this.writable ? parent.getWritableDatabase() : parent.getReadableDatabase();
        } catch (Exception ex) {
            // Pops the session and releases the lock before rethrowing.
            this.close();
            throw ex;
        }
    }

    public <TS extends SQLiteSession> TS createSubSession() {

        subSession++;
        return (TS) this;
    }

    @CallSuper
    @Override
    public void close() {
        // Repeated close calls do nothing.
        if (closed) return;
        if (subSession > 0) {
            subSession--;
            return;
        }
        try {
            if (writable)
                parent.sessionStack.pop();
            if (logLevel.logTransactions()) {
                if (sessionTitle != null)
                    _Log.d(indent() +
                            (writable ? (committed ? "COMMITTED " : "ABORTED ") : "FINISHED ") +
                            (writable ? "Transaction" : "Query") +
                            " '" + sessionTitle + "'" +
                            "; duration " + (System.currentTimeMillis() - startTime) + "ms.");
                if (writable && parent.sessionStack.size() == 0)
                    _Log.i("=============================================================================");
            }
        } finally {
            // In the finally block, so the lock taken by a writable session is released even if
            // logging throws.
            this.closed = true;
            if (writable) {
                parent.transactionCounter++;
                parent.writeLock.unlock();
            }
        }
    }

    protected String parsedValues(@Nullable ContentValues values)  {

        if (values == null || values.size() == 0) return "";
        StringBuilder sb = new StringBuilder();
        for (String s: values.keySet()) {
            sb.append(", ");
            sb.append(s);
            String v = parseDateTime(values.get(s));
            if (v == null) sb.append("=NULL");
            else {
                sb.append("='");
                sb.append(v.toString());
                sb.append("'");
            }
        }
        // Drops the leading ", ": values a=1 and b=null give "; values: a='1', b=NULL".
        return "; values: " + sb.substring(2);
    }

    protected String parsedSql(@NonNull String sql, @Nullable Object[] args)  {

        if (args == null || args.length == 0) return sql;
        for (Object o: args) {
            // Each argument replaces the next ? in order, quoted: "id = ?" with 5 becomes
            // "id='5'". Null arguments print as 'NULL'.
            sql = sql.replaceFirst("\\?", "'" + parseDateTime((o == null ? "NULL" : o.toString())) + "'").replace(" = '", "='");
        }
        return sql;
    }

    protected String parseDateTime(final Object maybeUnixMilliseconds) {

        if (maybeUnixMilliseconds == null) {
            return null;
        }

        String s = maybeUnixMilliseconds.toString();
        // A 13-digit numeric string is taken as epoch milliseconds and shown as a local date-time,
        // with a space instead of T; other values pass through as text.
        if (s.length() == 13 && StringUtils.isNumeric(s)) {
            Long l = Long.parseLong(s);
            s = new LocalDateTime(l).toString().replace("T", " ");
        }

        return s;
    }

    protected String indent() {

        // Depth is the write-stack size plus this session's nesting count; a read session counts
        // the stack only when it runs on the thread of the top write session. A write session two
        // deep with one sub-session prints "... " three times.
        int i = parent.sessionStack.size();
        return StringUtils.repeat("... ",
                (i > 0 && (writable || parent.sessionStack.peek().thread.equals(Thread.currentThread())) ?
                        i : 0) +
                        subSession);
    }

    protected String getLogTag() {
        // Write tags carry the transaction number, e.g. "DbWrite main #3"; read tags are padded to
        // the same width.
        return (writable ? "DbWrite " : "DbRead  ") + parent.databaseName + (writable ? " #" + parent.transactionCounter : "");
    }

    public SQLiteSafeHelper getParent() {
        return parent;
    }

}
