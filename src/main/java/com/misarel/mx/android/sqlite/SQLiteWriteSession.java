/*
 * Runs one write-capable session as a single non-exclusive SQLite transaction. The transaction
 * starts in the constructor and is ended in close(). It becomes permanent only if commit() ran
 * before close(), because Android's endTransaction rolls back unless setTransactionSuccessful was
 * called. All queries and writes go through the inherited db handle and log through Logger.DIRECT
 * when logLevel allows. upsert picks insert or update from a lookup on the target table.
 */
package com.misarel.mx.android.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import com.misarel.mx.java.Logger;

import org.apache.commons.lang3.exception.ExceptionUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class SQLiteWriteSession extends SQLiteSession {

	private boolean inTransaction;
	@Nullable
	private Cursor cursor;


	/**
	 * The base session is opened in write mode first. If beginTransactionNonExclusive throws, the
	 * caller never receives an object it could close, so super.close() runs here before the
	 * exception is rethrown.
	 */
	public SQLiteWriteSession(SQLiteSafeHelper sqLiteSafeHelper, Object threadIdentity) throws InterruptedException, SqlLockTimeOutException {
		super(sqLiteSafeHelper, threadIdentity, true);
		try {
			db.beginTransactionNonExclusive();
		} catch (RuntimeException exc) {
			super.close();
			throw exc;
		}
		inTransaction = true;
	}

	/**
	 * Only marks the transaction successful, and only when subSession is 0. The data is actually
	 * committed when close() calls endTransaction.
	 */
	public void commit() {
		if (subSession == 0) {
			committed = true;
			db.setTransactionSuccessful();
		}
	}

	@Override
	public void close() {
		// inTransaction keeps a repeated close() from ending the transaction a second time. The
		// cursor is closed after the transaction ends and before the base session closes.
		if (subSession == 0 && inTransaction) {
			db.endTransaction();
			inTransaction = false;
		}
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		super.close();
	}

	/**
	 * The session holds at most one cursor. Each call closes the cursor returned by the previous
	 * call, and close() closes the last one, so a caller must finish reading a result before the
	 * next rawQuery.
	 */
	public Cursor rawQuery(String statement, String... parameters) {
		if (cursor != null) {
			cursor.close();
		}

		long t0 = System.currentTimeMillis();
		cursor = db.rawQuery(statement, parameters);
		//noinspection ResultOfMethodCallIgnored
		cursor.moveToFirst();
		if (logLevel.logReads()) {
			Logger.DIRECT.d(getLogTag() + " rawQuery()",
					indent() + parsedSql(statement, parameters) +
							" (found " + cursor.getCount() + " record" + (cursor.getCount() != 1 ? "s" : "") +
							" in " + (System.currentTimeMillis() - t0) + " ms.");
		}
		return cursor;
	}

	@SuppressWarnings("UnusedReturnValue")
	public long insert(String tableName, ContentValues contentValues) {
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		long id = db.insert(tableName, null, contentValues);
		if (logLevel.logWrites()) {
			Logger.DIRECT.d(getLogTag() + " insert()", indent() + "INSERT INTO " + tableName + "; id=" + id + parsedValues(contentValues));
		}
		return id;
	}

	@SuppressWarnings("UnusedReturnValue")
	public long insertIgnore(String tableName, ContentValues contentValues) {
		// With CONFLICT_IGNORE, a row that violates a constraint is skipped instead of raising an
		// error, and the returned id is then -1. The log entry is the same as for insert().
		long id = db.insertWithOnConflict(tableName, null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
		if (logLevel.logWrites()) {
			Logger.DIRECT.d(getLogTag() + " insert()", indent() + "INSERT INTO " + tableName + "; id=" + id + parsedValues(contentValues));
		}
		return id;
	}

	public void update(String tableName, ContentValues contentValues, String whereClause, String[] parameters) {
		if (logLevel.logWrites()) {
			Logger.DIRECT.d(getLogTag() + " update()",
					indent() + "UPDATE " + tableName + " WHERE " + parsedSql(whereClause, parameters) + parsedValues(contentValues));
		}
		// Unlike insert, the statement is logged before it runs, and the count of affected rows is
		// dropped.
		db.update(tableName, contentValues, whereClause, parameters);
	}

	@SuppressWarnings("unused")
	public void execSQL(String statement) throws SQLException {
		execSQL(statement, new Object[0]);
	}

	public void execSQL(String statement, Object... parameters) throws SQLException {
		// Parameters are bound by SQLite, not spliced into the text. The statement is logged only
		// after it succeeds, so a failing statement throws without a log entry.
		db.execSQL(statement, parameters);
		if (logLevel.logWrites()) {
			Logger.DIRECT.d(getLogTag() + " execSQL()", indent() + parsedSql(statement, parameters));
		}
	}


	/**
	 * The match condition is built in one of two ways. With a null statement, each key of
	 * escapedParameters becomes a bound equality, so {name:"a", gone:null} gives "name=? AND gone
	 * IS NULL" with ["a"] bound. Otherwise each key is replaced in the statement text by a
	 * literal: NULL, a Number's toString, or a quoted string, so ":n" with "O'Brien" becomes
	 * 'O''Brien'. Any exception is logged with Log.e, and the returned id is then null if the
	 * failure came before an id was set.
	 */
	public Long upsert(String table, ContentValues contentValues, String statement, ContentValues escapedParameters) {
		Long id = null;
		StringBuilder statementBuilder = new StringBuilder();
		List<String> boundParameters = new ArrayList<>();

		if (statement == null) {
			for (String columnName : escapedParameters.keySet()) {
				Object parameter = escapedParameters.get(columnName);
				statementBuilder
						.append(statementBuilder.length() > 0 ? " AND " : "")
						.append(columnName);
				if (parameter == null) {
					statementBuilder.append(" IS NULL");
				} else {
					statementBuilder.append("=?");
					boundParameters.add(parameter.toString());
				}
			}

		} else {
			for (String replacementKey : escapedParameters.keySet()) {
				Object replacementValue = escapedParameters.get(replacementKey);
				String replacementLiteral;
				if (replacementValue == null) {
					replacementLiteral = "NULL";
				} else if (replacementValue instanceof Number) {
					replacementLiteral = replacementValue.toString();
				} else {
					replacementLiteral = DatabaseUtils.sqlEscapeString(replacementValue.toString());
				}
				statement = statement.replace(replacementKey, replacementLiteral);
			}
			statementBuilder.append(statement);
		}

		// COUNT(*) makes this aggregate always return exactly one row. Its value is NULL when
		// nothing matches, which leads to an insert, and otherwise the _id of a matching row,
		// which is then updated by that id.
		try (Cursor statementResult = db.rawQuery("SELECT CASE WHEN COUNT(*)>0 THEN _id ELSE NULL END" +
				" FROM " + table +
				" WHERE " + statementBuilder.toString(), boundParameters.toArray(new String[0]))) {
			statementResult.moveToFirst();
			if (statementResult.isNull(0)) {
				id = insert(table, contentValues);
			} else {
				id = statementResult.getLong(0);
				update(table, contentValues, "_id=?", new String[]{Long.toString(id)});

			}
		} catch (Exception exc) {
			Log.e(exc);
		}

		return id;
	}

	/**
	 * Uses the column-equality mode, where every entry must equal its value or be NULL.
	 */
	public Long upsert(String table, ContentValues contentValues, ContentValues escapedParameters) {
		return upsert(table, contentValues, null, escapedParameters);
	}

	/**
	 * Writes exception stack traces to Logger.DIRECT, at warning level from w and at error level
	 * from e.
	 */
	@SuppressWarnings("unused")
	public static class Log {
		public static void w(Exception exc) {
			Logger.DIRECT.w("DbWrite Exception", ExceptionUtils.getStackTrace(exc));
		}

		public static void e(Exception exc) {
			Logger.DIRECT.e("DbWrite Error", ExceptionUtils.getStackTrace(exc));
		}
	}
}
