/*
 * Base class for an app's SQLite database: it registers each instance in a static map by database
 * name, creates the declared tables and hands out read and write sessions. Write sessions are
 * serialized by a reentrant lock and kept on a stack. The callbacks onCreate, onOpen and onUpgrade
 * take the database from the session on top of that stack, so they run inside the write session
 * the constructor opens. The getValue family runs single-value queries and turns errors or a wrong
 * row count into null.
 */
package com.misarel.mx.android.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.misarel.mx.java.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.exception.ExceptionUtils;

public abstract class SQLiteSafeHelper extends SQLiteOpenHelper {

    /**
     * Shared by all helpers; a second helper built with the same name replaces the first entry.
     */
    private static final HashMap<String, SQLiteSafeHelper> instancesMap = new HashMap<>();
    /**
     * Maps each table name to its list of creation statements, filled from the table definitions.
     */
    private final Map<String, List<String>> tables = new HashMap<>();

    final ReentrantLock writeLock ;
    final Stack<SQLiteWriteSession> sessionStack;
    final String databaseName;
    /**
     * Numbers write transactions in the log tag; SQLiteSession.close increments it after every
     * write session.
     */
    int transactionCounter = 1;
    
    protected SQLiteSafeHelper(@NonNull Context context, @NonNull String dbName, @NonNull Integer dbVersion,
                               @NonNull SqlTableDef... tableDefs) {

        super(context, dbName, null, dbVersion);
        databaseName = dbName;
        // Registered before the opening write session, so the helper is already in the map while
        // the creation callbacks run.
        SQLiteSafeHelper.getInstancesMap().put(dbName, this);
        writeLock = new ReentrantLock();
        sessionStack = new Stack<>();
        // Write-ahead logging lets read sessions proceed while a write session holds the database.
        setWriteAheadLoggingEnabled(true);

        for (SqlTableDef t: tableDefs) {
            tables.put(t.tableName, t.sqlCreateTable);
        }

        // Opening and committing an empty write session forces getWritableDatabase, which runs
        // onCreate or onUpgrade and then onOpen while this session is on the stack. Failures are
        // logged, not thrown.
        try (SQLiteWriteSession session = openWriteSession("Opening database " + dbName)) {
            session.commit();
        }
        catch (Exception ex) {
            SQLiteWriteSession.Log.e(ex);
        }
    }

    @CallSuper
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Storing the database being created on the top session lets execSQL below run against it;
        // this needs a write session on the stack, since peek throws EmptyStackException on an
        // empty one.
        sessionStack.peek().db = db;
        for (String tableName : tables.keySet()) {
            List<String> sqls = tables.get(tableName);
            // Tables whose definition gave no statements are skipped.
            if (sqls == null) continue;
            for (String sql : sqls) {
                sessionStack.peek().execSQL(sql);
            }
        }
    }

    @CallSuper
    @Override
    public void onOpen(SQLiteDatabase db) {

        sessionStack.peek().db = db;
        super.onOpen(db);
        // SQLite enforces foreign keys per connection, so enforcement is switched on each time the
        // database opens.
        db.execSQL("PRAGMA foreign_keys=ON");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        sessionStack.peek().db = db;
        for (String tableName : tables.keySet()) {
            // Any version change drops every declared table, discarding its rows, and recreates
            // it; tables not declared to this helper are left alone.
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        }
        onCreate(db);
    }

    public void dumpData(String tableName) {

        Log.i(databaseName, "dumping table " + tableName);
        try (SQLiteReadSession session = openReadSession("Dump Table "+ tableName)){
            Cursor rs = session.rawQuery("SELECT * FROM " + tableName);
            dumpData(rs, tableName);
        } catch (Exception ex) {
            Logger.DIRECT.w("SQLiteSafeHelper", ExceptionUtils.getStackTrace(ex));
        }
    }

    /**
     * Logs each row as tab-separated name and value pairs, reading floats as doubles, then rewinds
     * the cursor; a null table name omits the prefix.
     */
    public static void dumpData (Cursor rs, String tableName) {

        rs.moveToFirst();
        while (rs.isAfterLast() == false) {
            StringBuilder sb = new StringBuilder(tableName == null ? "" : tableName + ": ");
            for (int i = 0; i < rs.getColumnCount(); i++) {
                sb.append("\t");
                sb.append(rs.getColumnName(i));
                sb.append(":\t");
                if (rs.getType(i)== Cursor.FIELD_TYPE_FLOAT)
                    sb.append(rs.getDouble(i));
                else
                    sb.append(rs.getString(i));
            }
            Log.i(rs.toString(), sb.toString());
            rs.moveToNext();
        }
        rs.moveToFirst();
    }

    public static HashMap<String, SQLiteSafeHelper> getInstancesMap() {
        return instancesMap;
    }

    public void recreate() {
        SQLiteDatabase db = this.getWritableDatabase();
        for (String tableName : tables.keySet()) {
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        }
        onCreate(db);
        // Closes the database only when no write session is still using it.
        if (sessionStack.isEmpty()) db.close();
    }

    public SQLiteWriteSession openWriteSession()
            throws InterruptedException, SqlLockTimeOutException {

        return openWriteSession(null, null);
    }

    public SQLiteWriteSession openWriteSession(@Nullable Object transactionTitle)
            throws SqlLockTimeOutException, InterruptedException {

        return openWriteSession(null, transactionTitle);
    }

    public SQLiteWriteSession openWriteSession(@Nullable SQLiteSession parentSession)
            throws SqlLockTimeOutException, InterruptedException {

        return openWriteSession(parentSession, null);
    }

    public SQLiteWriteSession openWriteSession(@Nullable SQLiteSession parentSession,
                                               @Nullable Object transactionTitle)
    throws InterruptedException {

        // With a parent, no new session is created: the parent's nesting count is raised and the
        // parent itself is returned, so the matching close only lowers that count.
        if (parentSession != null) return parentSession.createSubSession();
        else return new SQLiteWriteSession(this, transactionTitle);
    }

    public SQLiteReadSession openReadSession()
            throws InterruptedException, SqlLockTimeOutException {

        return openReadSession(null, null);
    }

    public SQLiteReadSession openReadSession(@Nullable Object transactionTitle)
            throws InterruptedException {

        return openReadSession(null, transactionTitle);
    }

    public SQLiteReadSession openReadSession(@Nullable SQLiteSession parentSession)
            throws InterruptedException {

        return openReadSession(parentSession, null);
    }

    public SQLiteReadSession openReadSession(@Nullable SQLiteSession parentSession,
                                             @Nullable Object transactionTitle)
            throws InterruptedException {

        if (parentSession != null)
            return parentSession.createSubSession();
        else
            return new SQLiteReadSession(this, transactionTitle);
    }

    /**
     * Expects exactly one row and reads column 0 by its runtime type: integers come back as Long,
     * floats as Double, text as String and blobs as byte[]. A NULL cell matches no case and yields
     * null. The cast to DataType is unchecked, so the caller's expected type must match.
     */
    public <DataType> DataType getValue(@NonNull String sql, @Nullable String[] args) {

        try (SQLiteReadSession db = openReadSession()) {
            Cursor cursor = db.rawQuery(sql, args);
            // Zero rows or several rows are logged at info level and give null; any other failure
            // is logged as a warning and also gives null.
            if (cursor.getCount() != 1)
                throw new SqlIncorrectResultCountException(cursor.getCount() + " records found, expected 1");
            switch(cursor.getType(0)) {
                case Cursor.FIELD_TYPE_BLOB: return (DataType) cursor.getBlob(0);
                case Cursor.FIELD_TYPE_FLOAT: return (DataType) Double.valueOf(cursor.getDouble(0));
                case Cursor.FIELD_TYPE_INTEGER: return (DataType) Long.valueOf(cursor.getLong(0));
                case Cursor.FIELD_TYPE_STRING: return (DataType) cursor.getString(0);
            }

            return null;

        } catch (SqlIncorrectResultCountException ex) {
            SQLiteReadSession.Log.i(ex);
            return null;
        }
        catch (Exception ex) {
            SQLiteReadSession.Log.w(ex);
            return null;
        }
    }

    public Integer getIntValue(@NonNull String table, @NonNull String field, @NonNull String whereClause,
                               final String... args) {
         
         // A COUNT(*) query returns a Long such as 42L, which is narrowed here to 42.
         Long val = getValue("SELECT " + field + " FROM " + table + " WHERE " + whereClause, args);
         if (val == null) return null;
         else return val.intValue();
     }

    public Integer getIntValue(@NonNull String sql) {
         
         Long val = getValue(sql, null);
         if (val == null) return null;
         else return val.intValue();
     }

    public Long getLongValue(@NonNull String table, @NonNull String field, @NonNull String whereClause, final String... args) {

        return getValue("SELECT " + field + " FROM " + table+ " WHERE " + whereClause, args);
    }

    public Long getLongValue(@NonNull String sql) {

        return getValue(sql, null);
    }

    public Long getLongValue(@NonNull String sql, String[] args) {

        return getValue(sql, args);
    }

    public String getStringValue(@NonNull String table, @NonNull String field, @NonNull String whereClause, final String... args) {

        return getValue("SELECT " + field + " FROM " + table+ " WHERE " + whereClause, args);
    }

    public String getStringValue(@NonNull String sql) {

        return getValue(sql, null);
    }

    public String getStringValue(@NonNull String sql, String[] args) {

        return getValue(sql, args);
    }
}
