/*
 * Stores events as rows of a SQLite table whose columns are the registered dimensions and values.
 * Each event is split into parallel lists, one element per row; for each row an UPDATE keyed on
 * every dimension merges the values through their formatters, and if no single row matched, an
 * INSERT adds one. Writes run on the caller's thread or on the table's single-thread executor,
 * then data listeners are notified and rows past the retention period are deleted. setColumns must
 * run before ensureTable, which creates the table or adds missing columns.
 */
package com.v3d.equalcore.internal.cube;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

abstract public class CubeTable {
	private final String tag = "V3D-PC-CUBE-" + getClass().getSimpleName();
	private final String tableName;
	private final long retentionMillis;
	private final List<Dimension> dimensions = new ArrayList<Dimension>(1);
	private final List<Value> values = new ArrayList<Value>(1);
	private final List<DataListener> listeners = new ArrayList<DataListener>(1);
	protected final SQLiteDatabase database;
	/**
	 * One thread, so asynchronous writes and old-data deletions run one at a time in submission
	 * order.
	 */
	protected ExecutorService executor = Executors.newSingleThreadExecutor();

	protected CubeTable(SQLiteDatabase database, String tableName, Long retentionDays) {
		this.database = database;
		this.tableName = tableName;
		// retentionDays is unboxed, so it must not be null; 30 days gives 30 × 86,400,000 =
		// 2,592,000,000 ms.
		this.retentionMillis = retentionDays * 24L * 60L * 60L * 1000L;
	}

	private void createTable() {
		StringBuilder sb = new StringBuilder(256);
		// Dimension columns come first, then value columns, each with its type and default, e.g.
		// "CREATE TABLE t (day INTEGER DEFAULT 0, net VARCHAR(64) DEFAULT 'none', rx INTEGER
		// DEFAULT 0);".
		sb.append("CREATE TABLE ").append(tableName).append(" (");
		boolean first = true;
		for (Dimension d: dimensions) {
			if (first) first = false;
			else sb.append(", ");
			sb.append(d.getColumnName()).append(' ').append(d.getSqlType());
			sb.append(" DEFAULT ").append(Column.toSqlLiteral(d.getDefaultValue()));
		}
		for (Value v: values) {
			sb.append(", ").append(v.getColumnName()).append(' ').append(v.getSqlType());
			sb.append(" DEFAULT ").append(Column.toSqlLiteral(v.getDefaultValue()));
		}
		sb.append(");");
		String createQuery = sb.toString();
		database.execSQL(createQuery);
		EQLog.d(tag, "Create table query:" + createQuery);

	}

	boolean tableExists() {
		try {
			// Any failure of this count query, such as a missing table, counts as "does not
			// exist"; the count itself is never read.
			Cursor c = database.rawQuery("SELECT count(*) FROM " + tableName + ";", null);
			c.close();
			return true;
		} catch (Exception e) {
			EQLog.i(tag, "Failed to load table " + tableName + ", try to recreate");
			return false;
		}
	}

	synchronized void notifyListeners() {
		for (DataListener l: listeners) {
			l.onNewData();
		}
	}

	void ensureTable() {
		String s = "PRAGMA table_info(" + tableName + ");";
		Cursor c = database.rawQuery(s,null);
		// table_info returns one row per column and none when the table is absent, so
		// addMissingColumns always gets at least one row.
		if (c.getCount() == 0) {
			EQLog.v(tag, "Creating table");
			createTable();
		} else {
			EQLog.v(tag, "Altering table");
			addMissingColumns(c);
		}
		c.close();
	}

	private Dimension findDimension(String name) {
		for (Dimension d: dimensions) {
			if (d.getColumnName().equals(name)) {
				return d;
			}
		}
		return null;
	}

	/**
	 * Appends, so calling it twice registers the columns twice.
	 */
	protected void setColumns(List<Dimension> dimensions, List<Value> values) {
		this.dimensions.addAll(dimensions);
		this.values.addAll(values);
	}

	public void storeNow(CubeEvent event, String dateColumn, @Nullable Callback2 callback) {
		write(true, event, dateColumn, callback);
	}

	private void addMissingColumns(Cursor cursor) {
		List<String> newColumns = new ArrayList<String>(5);
		List<String> oldColumns = new ArrayList<String>(5);
		for (Dimension d: dimensions) {
			newColumns.add(d.getColumnName());
		}
		for (Value v: values) {
			newColumns.add(v.getColumnName());
		}
		cursor.moveToFirst();
		do {
			oldColumns.add(cursor.getString(cursor.getColumnIndex("name")));
		} while (cursor.moveToNext());
		EQLog.v(tag, "Expected columns:" + Arrays.toString(newColumns.toArray()));
		EQLog.v(tag, "Actual columns:" + Arrays.toString(oldColumns.toArray()));
		// Names present on both sides are removed from both lists, leaving only columns to add and
		// columns no longer declared.
		for (Iterator<String> it = newColumns.iterator(); it.hasNext();) {
			String name = it.next();
			if (oldColumns.contains(name)) {
				oldColumns.remove(name);
				it.remove();
			}
		}
		for (Iterator<String> it = newColumns.iterator(); it.hasNext();) {
			String name = it.next();
			Column d = findDimension(name);
			if (d == null) {
				d = findValue(name);
			}
			if (d == null) {
				continue;
			}
			// New columns get their declared default, so existing rows read that value for them.
			String q = "ALTER TABLE " + tableName + " ADD COLUMN " + d.getName() + " " + d.getSqlType()
					  + " DEFAULT " + Column.toSqlLiteral(d.getDefaultValue());
			database.execSQL(q);
			EQLog.v(tag, "Update table query:" + q);
			it.remove();
		}
		// Undeclared columns are only logged; they are never dropped.
		for (String s: oldColumns) {
			EQLog.v(tag, "Column " + s + " is not used anymore...");
		}
	}

	/**
	 * Builds "UPDATE t SET <value expressions> WHERE <each dimension> = <literal>" for one row,
	 * leaving out null values; if all are null, no statement runs and false is returned. With
	 * addLong and rx 3: "UPDATE t SET rx = rx + 3 WHERE day = 20 AND net = 'wifi';". True only
	 * when exactly one row changed, so zero or several matches make the caller insert.
	 */
	private boolean updateRow(Map<Dimension, List> dimension, Map<Value, List> values, int rowIndex) {
		boolean performed = false;
		StringBuilder sb = new StringBuilder("UPDATE ").append(tableName).append(" SET ");
		int count = 0;
		{
			boolean first = true;
			for (Map.Entry<Value, List> valuesEntry: values.entrySet()) {
				Object v = valuesEntry.getValue().get(rowIndex);
				if (v == null) continue;
				count ++;
				if (first) {
					first = false;
				} else {
					sb.append(", ");
				}
				sb.append(valuesEntry.getKey().getColumnName()).append(" = ").append(valuesEntry.getKey().toSql(v));
			}
		}
		if (count > 0) {
			sb.append(" WHERE ");
			boolean first = true;
			for (Map.Entry<Dimension, List> entry: dimension.entrySet()) {
				if (first) {
					first = false;
				} else {
					sb.append(" AND ");
				}
				sb.append(entry.getKey().getColumnName()).append(" = ").append(Column.toSqlLiteral(entry.getValue().get(rowIndex)));
			}
			sb.append(';');
			String q = sb.toString();
			EQLog.i(tag, q);
			SQLiteStatement stmt = database.compileStatement(q);
			int updateCount = stmt.executeUpdateDelete();
			stmt.close();
			performed = (updateCount == 1);
		}
		return performed;
	}

	private Value findValue(String name) {
		for (Value v: values) {
			if (v.getColumnName().equals(name)) {
				return v;
			}
		}
		return null;
	}

	public void removeListener(DataListener l) {
		listeners.remove(l);
	}

	public String getTableName() {
		return tableName;
	}

	public void store(CubeEvent event, String timeColumn) {
		storeAsync(event, timeColumn, null);
	}

	public void storeAsync(CubeEvent event, String timeColumn, Callback2 callback) {
		write(false, event, timeColumn, callback);
	}

	/**
	 * Runs each write synchronously inside one transaction; if any write throws, the transaction
	 * rolls back and the exception propagates. A size mismatch inside an event only drops that
	 * event, since no callback is passed.
	 */
	public boolean storeAll(@NonNull List<? extends CubeEvent> events, String timeColumn) {
		if (database != null) {
			boolean transacStatus;
			try {
				database.beginTransaction();
				for (CubeEvent event: events) {
					this.storeNow(event, timeColumn, null);
				}
				database.setTransactionSuccessful();
				transacStatus = true;
			} finally {
				database.endTransaction();
			}
			return transacStatus;
		} else {
			return false;
		}

	}

	/**
	 * isBlocking runs the task on the caller's thread; otherwise it is queued on the table's
	 * executor and the call returns at once.
	 */
	public void write(boolean isBlocking, final CubeEvent event, final String timeColumn, @Nullable final Callback2 callback) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				Map<Dimension, List> dimension = new HashMap<>(dimensions.size());
				Map<Value, List> value = new HashMap<>(values.size());
				int rowCount = -1;
				for (Dimension d: dimensions) {
					List values = d.getValues(event);
					// A dimension with no list aborts the event, reported as zero rows stored.
					if (values == null) {
						if (callback != null) {
							callback.onComplete(event, 0);
						}
						return;
					}
					// The first dimension fixes the row count; every other dimension must give a
					// list of the same size or the whole event is dropped through onError.
					if (rowCount == -1) {
						rowCount = values.size();
						dimension.put(d, values);
						continue;
					} else if (values.size() != rowCount) {
						String msg = String.format(Locale.US, "Expected %d rows for Dimension %s (%d given). Dropping event.", rowCount, d.getColumnName(), values.size());
						EQLog.e(tag, msg);
						if (callback != null) {
							callback.onError(msg);
						}
						return;
					}
					dimension.put(d, values);
				}
				if (dimension.size() == dimensions.size()) {
					for (Value v: values) {
						List values = v.getValues(event);
						// A null value list, or one of the wrong size (reported through onError),
						// only skips that value column.
						if (values == null) {
							continue;
						}
						// With no dimensions, the first value list only fixes rowCount and is not
						// itself written.
						if (rowCount == -1) {
							rowCount = values.size();
							continue;
						} else if (values.size() != rowCount) {
							String msg = String.format(Locale.US, "Expected %d rows for Value %s (%d given). Dropping event.", rowCount, v.getColumnName(), values.size());
							EQLog.e(tag, msg);
							if (callback != null) {
								callback.onError(msg);
							}
							continue;
						}
						value.put(v, values);
					}
					// If no value column survived, nothing is written and the callback is not
					// called.
					if (value.size() > 0) {
						int count = 0;
						for (int i = 0; i < rowCount; i++) {
							// Upsert per row: merge into the existing row, else insert. With rx
							// added, stored 5 and incoming 3 give 8; a new key stores 3.
							boolean res = updateRow(dimension, value, i);
							if (res) {
								count ++;
							} else {
								res = insertRow(dimension, value, i);
								if (res) {
									count ++;
								}
							}
						}
						// Listeners hear of every attempted write, even if no row changed; cleanup
						// runs only when at least one row was stored.
						notifyListeners();
						if (count > 0) deleteOldData(timeColumn);
						if (callback != null) {
							callback.onComplete(event, count);
						}
					}
				}
			}
		};
		if (isBlocking) {
			task.run();
		} else {
			executor.submit(task);
		}
	}

	private void deleteOldData(final String timeColumn) {
		Runnable deleteTask = new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = database;
				// timeColumn is compared with epoch milliseconds; with 7 days of retention the
				// cutoff is now minus 604,800,000.
				String q = "DELETE FROM " + tableName + " WHERE " + timeColumn + " < " + (System.currentTimeMillis() - retentionMillis) + ";";
				EQLog.v(tag, "Removing old data:" + q);
				db.execSQL(q);
			}
		};
		executor.submit(deleteTask);
	}

	/**
	 * Inserts the raw values, not the formatter output, plus every dimension literal; like
	 * updateRow, it does nothing and returns false when all of the row's values are null.
	 */
	private boolean insertRow(Map<Dimension, List> dimensionValue, Map<Value, List> values, int rowIndex) {
		boolean performed = false;
		StringBuilder sbVal = new StringBuilder();
		StringBuilder sbCol = new StringBuilder();
		sbCol.append("INSERT INTO ");
		sbCol.append(tableName);
		sbCol.append(" (");
		int count = 0;
		{
			boolean first = true;
			for (Map.Entry<Value, List> valuesEntry: values.entrySet()) {
				Object v = valuesEntry.getValue().get(rowIndex);
				if (v == null) continue;
				count++;
				if (first) {
					first = false;
				} else {
					sbVal.append(", ");
					sbCol.append(", ");
				}
				sbCol.append(valuesEntry.getKey().getColumnName());
				sbVal.append(Column.toSqlLiteral(v));
			}
		}

		if (count > 0) {
			for (Map.Entry<Dimension, List> entry : dimensionValue.entrySet()) {
				sbCol.append(", ").append(entry.getKey().getColumnName());
				sbVal.append(", ").append(Column.toSqlLiteral(entry.getValue().get(rowIndex)));
			}
			sbCol.append(") VALUES (").append(sbVal.toString()).append(");");
			String q = sbCol.toString();
			EQLog.i(tag, q);
			SQLiteStatement stmt = database.compileStatement(q);
			long insertedRowId = stmt.executeInsert();
			stmt.close();
			// executeInsert returns -1 on failure
			performed = (insertedRowId != -1);
		}
		return performed;
	}

	public void addListener(DataListener l) {
		listeners.add(l);
	}

	public void clear() {
		String q = "DELETE FROM " + tableName + ";";
		EQLog.v(tag, "Clearing cube:" + q);
		database.execSQL(q);
	}

	public void clearBefore(long timestamp) {
		// Unlike deleteOldData, this always filters on a column named DATE.
		String q = "DELETE FROM " + tableName + " WHERE DATE < " + timestamp + ";";
		EQLog.v(tag, "Clearing cube:" + q);
		database.execSQL(q);
	}

	public interface DataListener {
		void onNewData();
	}

	/**
	 * Both callbacks are no-ops, so only the needed ones are overridden; they run on whichever
	 * thread performed the write.
	 */
	public static class Callback2 {
		public void onComplete(CubeEvent event, long insertionCount) {}
		public void onError(String errMsg) {}
	}
}
