/*
 * Owns one SQLCipher database and the cube tables registered on it, and tells listeners when the
 * database is open and when the tables are ready. Work runs on a single background thread:
 * openAsync opens the database, then open creates or alters every registered table inside one
 * transaction. Each stage posts its listener notification back to the thread that queued it.
 * getTable refuses access until the tables stage has finished.
 */
package com.v3d.equalcore.internal.cube;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.cube.exception.NotInitializedException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

abstract public class CubeProvider {
	private final AtomicBoolean initialized = new AtomicBoolean(false);
	private final AtomicBoolean databaseReady = new AtomicBoolean(false);
	private final List<CubeTable> tables = new ArrayList<CubeTable>(5);
	private final List<CubeListener> listeners = new ArrayList<CubeListener>(10);
	/**
	 * Set by open and by DbHelper's create and upgrade callbacks; read by upgradeTables on the
	 * executor thread.
	 */
	private boolean upgradeNeeded = false;
	private String name;
	private int version;
	private String password;
	private SQLiteDatabase database;
	/**
	 * At most one thread with an unbounded queue, so tasks run one at a time in submission order;
	 * openAsync must be queued before open, or upgradeTables finds no database. The thread ends
	 * after 60 idle seconds.
	 */
	private ExecutorService executor = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	private void notifyInitialized() {
		synchronized (listeners) {
			initialized.set(true);
			for (CubeListener l: listeners) {
				l.onCubesReady();
			}
			EQLog.d("CubeProvider", "CubeProvider initialized.");
		}
	}

	private void notifyDatabaseReady() {
		synchronized (listeners) {
			databaseReady.set(true);
			for (CubeListener l: listeners) {
				l.onDatabaseReady(database);
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		if (database != null) {
			database.close();
		}
		super.finalize();
	}

	public CubeProvider(String name, int version, Context context) {
		this(name, version, context, null);
	}

	public CubeProvider(String name, int version, Context context, String password) {
		this.name = name;
		this.version = version;
		// A null password becomes the empty string, which is what getWritableDatabase then
		// receives.
		this.password = (password != null ? password: "");
		// Loads SQLCipher's native libraries, needed before any database is opened.
		SQLiteDatabase.loadLibs(context);
	}

	public void open() {
		upgradeNeeded = true;
		// As in openAsync, notifications go to the calling thread's Looper, so the caller must be
		// a thread that has one.
		final Handler handler = new Handler(Looper.myLooper());
		executor.submit(() -> CubeProvider.this.upgradeTables(handler));
	}

	protected void openAsync(Context context) {
		final Handler handler = new Handler(Looper.myLooper());
		executor.submit(() -> CubeProvider.this.openDatabase(context, handler));
	}

	private void openDatabase(Context context, Handler handler) {
		EQLog.d("CubeProvider", "Initializing CubeProvider... (" + toString() + ")");
		try {
			// getWritableDatabase runs DbHelper.onCreate or onUpgrade when the file is new or its
			// version changed. On failure the error is only logged and listeners never hear that
			// the database is ready.
			database = new DbHelper(context).getWritableDatabase(password);
		} catch (Exception e) {
			EQLog.e("CubeProvider", "Can't open database: " + e);
			return;
		}
		handler.post(() -> CubeProvider.this.notifyDatabaseReady());
	}

	public boolean removeListener(CubeListener l) {
		if (l != null) {
			synchronized (listeners) {
				return listeners.remove(l);
			}
		}
		return false;
	}

	public void registerTable(CubeTable table) {
		synchronized (tables) {
			tables.add(table);
		}
	}

	private void upgradeTables(Handler handler) {
		EQLog.d("CubeProvider", "Initializing Cubes...");
		if (!upgradeNeeded) return;
		if (database == null) {
			EQLog.e("CubeProvider", "Can't upgrade Cubes: database is not open.");
			return;
		}
		// All tables are created or altered in one transaction; if any ensureTable throws,
		// endTransaction rolls everything back, the exception is rethrown out of the task and
		// initialization is never announced.
		database.beginTransaction();
		try {
			synchronized (tables) {
				for (CubeTable c: tables) {
					EQLog.d("CubeProvider", "Update table for " + c.getTableName());
					c.ensureTable();
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			EQLog.e("CubeProvider", "Can't upgrade Cubes.");
			throw e;
		} finally {
			database.endTransaction();
		}
		EQLog.d("CubeProvider", "Cubes initialized. (" + toString() + ")");
		handler.post(() -> CubeProvider.this.notifyInitialized());
	}

	public void addListener(CubeListener l) {
		if (l != null) {
			synchronized (listeners) {
				// A listener added after initialization is called at once and not kept, so it gets
				// no later callbacks. Either way it also hears onDatabaseReady at once if the
				// database is already open.
				if (initialized.get()) {
					l.onCubesReady();
				} else {
					listeners.add(l);
				}
				if (databaseReady.get()) {
					l.onDatabaseReady(database);
				}
			}
		}
	}

	public <T extends CubeTable> T getTable(Class<T> clazz) throws NotInitializedException {
		synchronized (this) {
			if (!initialized.get()) {
				throw new NotInitializedException();
			}
		}
		synchronized (tables) {
			for (CubeTable ct: tables) {
				// Matching is on the exact runtime class, so a subclass of clazz does not match;
				// null is returned when no such table was registered. A table whose count query
				// fails is rebuilt first.
				if (ct.getClass().equals(clazz)) {
					if (!ct.tableExists()) {
						ct.ensureTable();
					}
					return clazz.cast(ct);
				}
			}
			return null;
		}
	}

	public void clearAll() {
		synchronized (tables) {
			// Each table is emptied and then its data listeners are notified, synchronously on the
			// calling thread.
			for (CubeTable c: tables) {
				c.clear();
				c.notifyListeners();
			}
		}
	}

	/**
	 * Only flags that tables need creating or altering; the schema itself is built by
	 * upgradeTables.
	 */
	private class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			super(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			EQLog.v("CubeProvider", "Database has to be created");
			upgradeNeeded = true;
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			EQLog.v("CubeProvider", "Database has to be updated");
			upgradeNeeded = true;
		}
	}

	public interface CubeListener {
		void onCubesReady();
		void onDatabaseReady(SQLiteDatabase db);
	}
}
