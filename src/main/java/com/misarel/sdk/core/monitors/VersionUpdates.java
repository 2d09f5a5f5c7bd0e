/*
 * Records the app, SDK and device identity in a SQLite table, one row per distinct combination,
 * and keeps the id of the row that describes the running installation in recordId. Construction
 * opens the database, runs versionUpdate, and registers a receiver so the same check runs again
 * when the app package is replaced. versionUpdate treats a positive result from insertIgnore as a
 * new combination. On a new row it stores the previous app as a property and logs a debug event
 * naming which of the app, SDK and device keys differ from the row before. getApp and setNewUser
 * both work on rows located relative to recordId, so their results depend on versionUpdate having
 * set it.
 */
package com.misarel.sdk.core.monitors;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.misarel.mx.android.sqlite.SQLBinders;
import com.misarel.mx.android.sqlite.SQLiteReadSession;
import com.misarel.mx.android.sqlite.SQLiteSafeHelper;
import com.misarel.mx.android.sqlite.SQLiteWriteSession;
import com.misarel.mx.android.sqlite.SqlTableDef;
import com.misarel.mx.java.apm.Tag;
import com.misarel.sdk.androidlib.env.AppInfo;
import com.misarel.sdk.androidlib.env.LibInfo;
import com.misarel.sdk.androidlib.rest.RestExchange;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.api.SdkProperties;
import com.misarel.sdk.api.events.SdkDebugEvents;
import com.misarel.sdk.javalib.init.Singleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class VersionUpdates extends SQLiteSafeHelper {
  public final static String TABLE_UPDATES = "A_Updates";

  private final static String DATABASE_NAME = "app.db";
  private final static int DATABASE_VERSION = 1;
  /**
   * The unique index covers the seven columns that identify an installation, so a repeat of the
   * same app, device and SDK combination produces no new row; the timestamp index is separate.
   */
  private final static SqlTableDef UPDATES_CREATE = new SqlTableDef(
      " CREATE TABLE " + TABLE_UPDATES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, appId TEXT, appVersion TEXT, appBuild INTEGER, androidApi INTEGER, sdkName TEXT, sdkVersion INTEGER, sdkCommit TEXT, deviceFingerprint TEXT, userUuid TEXT, globalUserKey TEXT, timestamp INTEGER);",
      "CREATE UNIQUE INDEX IX_Installs_unique ON " + TABLE_UPDATES + "(appId,appVersion,appBuild,deviceFingerprint,sdkName,sdkVersion,sdkCommit);",
      "CREATE INDEX IX_Installs_timestamp ON " + TABLE_UPDATES + "(timestamp);"
  );

  /**
   * Chooses which row getApp reads relative to recordId: the newest row below it, the row itself,
   * or the newest row at or below it that carries a userUuid.
   */
  public enum APP {PREVIOUS, CURRENT, REGISTERED}

  /**
   * NEW is only reported in the branch that adds every value, when fewer than two rows exist.
   */
  private enum CHANGES {NEW, APP, SDK, DEVICE}

  private final static Singleton<VersionUpdates> instance = new Singleton<>();

  /**
   * start builds the instance through the shared Singleton holder, and get reads the same holder.
   */
  public static void start(final Application application) {
    instance.instantiate(() -> new VersionUpdates(application));
  }

  public static VersionUpdates get() {
    return instance.getInstance();
  }

  /**
   * Stays -1 until versionUpdate finds or inserts a row; AUTOINCREMENT ids start at 1, so with -1
   * getApp matches no row and setNewUser updates nothing.
   */
  long recordId = -1;

  private VersionUpdates(final Application application) {
    super(application, DATABASE_NAME, DATABASE_VERSION, UPDATES_CREATE);

    // installation info may have changed, record it now
    getWritableDatabase();
    // Runs after the database has been opened, so the stored rows reflect the app, SDK and device
    // as they are at startup.
    versionUpdate();

    // when a new version of the app is installed, a broadcast message is posted.
    // that message is captured to monitor and record the change
    application.registerReceiver(
        new BroadcastReceiver() {
          @Override
          public void onReceive(final Context context, final Intent intent) {
            // A replacement that leaves every identity column unchanged inserts nothing and logs
            // no event.
            versionUpdate(); // record app version change
          }
        }, new IntentFilter(Intent.ACTION_MY_PACKAGE_REPLACED));
  }

  /**
   * A later bump of DATABASE_VERSION reaches this method, which leaves the existing table as it
   * is.
   */
  @Override
  public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
  }

  /**
   * Once a user registers, applies (UPDATE) the user uuid and global user key to
   * the current installation record.
   */
  public void setNewUser() {
    try {
      try (SQLiteWriteSession session = openWriteSession("AppInstalls.userRegistration()")) {
        final ContentValues values = new ContentValues();
        values.put("globalUserKey", Sdk.conf().getProperty(SdkProperties.GLOBAL_USER_KEY));
        values.put("userUuid", Sdk.conf().getProperty(SdkProperties.USER_UUID));
        // Only the row whose _id equals recordId is touched; the identity columns are left as they
        // are.
        session.update(TABLE_UPDATES, values, "_id = ?", new String[]{String.valueOf(recordId)});
        session.commit();
      }
    } catch (final Exception e) {
      // Failures are logged and swallowed, so callers get no signal that the user keys were not
      // stored.
      SQLiteWriteSession.Log.w(e);
    }
  }

  @SuppressLint("Range")
  public AppInfo getApp(final APP which) {
    try {
      try (SQLiteReadSession session = openReadSession("AppInstalls.userRegistration()")) {
        final String select;
        switch (which) {
          case PREVIOUS:
            select = "_id < ?";
            break;
          case REGISTERED:
            // Example: with recordId 5 and userUuid set only on row 3, the query returns row 3,
            // because ORDER BY _id DESC LIMIT 1 keeps the newest qualifying row.
            select = "_id <= ? AND userUuid IS NOT NULL";
            break;
          case CURRENT:
          default:
            select = "_id = ?";
            break;
        }
        // The WHERE clause is one of three fixed strings, and recordId is passed as the bound
        // parameter for the "?".
        final Cursor rs = session.rawQuery("SELECT * FROM " + TABLE_UPDATES
                + " WHERE " + select
                + " ORDER BY _id DESC LIMIT 1",
            Long.toString(recordId));
        if (rs.moveToFirst()) {
          final String appId = rs.getString(rs.getColumnIndex("appId"));
          final String version = rs.getString(rs.getColumnIndex("appVersion"));
          // appBuild is read through SQLBinders with 0 passed as the fallback value.
          final Integer build = SQLBinders.getInteger(rs, rs.getColumnIndex("appBuild"), 0);
          // The user id handed to AppInfo is the globalUserKey column, not userUuid.
          final String userId = rs.getString(rs.getColumnIndex("globalUserKey"));

          return new AppInfo(appId, version, build, userId);
        }
      }
    } catch (final Exception e) {
      SQLiteWriteSession.Log.w(e);
    }

    // Reached when no row matches the selection or the query throws.
    return null;
  }

  @SuppressLint("Range")
  private Long versionUpdate() { // detect version updates
    final AppInfo appInfo = Sdk.env().getAppInfo();
    final LibInfo libInfo = Sdk.env().getLibInfo();

    try {
      try (SQLiteWriteSession session = openWriteSession("AppInstalls.versionUpdate()")) {
        // record installation record id
        final Cursor getId = session.rawQuery("SELECT max(_id) FROM " + TABLE_UPDATES);
        final int idx = getId.getInt(0);
        if (idx > 0) {
          // Until a new row is inserted below, recordId points at the newest existing row.
          recordId = getId.getInt(0);
        } else { // make sure there is a record of user registration
          // Only on an empty table: if a global user key is already configured, a row holding just
          // the user keys and a timestamp is inserted and committed first, so REGISTERED lookups
          // have a row to find.
          final String globalUserKey = Sdk.conf().getProperty(SdkProperties.GLOBAL_USER_KEY);
          if (globalUserKey != null) {
            final ContentValues values = new ContentValues();
            values.put("globalUserKey", globalUserKey);
            values.put("userUuid", Sdk.conf().getProperty(SdkProperties.USER_UUID));
            values.put("timestamp", System.currentTimeMillis());
            final long inserted = session.insert(TABLE_UPDATES, values);
            session.commit();
            recordId = inserted;
          }
        }
        getId.close();

        final ContentValues values = new ContentValues();
        values.put("appId", appInfo.getApplicationId());
        values.put("appVersion", appInfo.getVersion());
        values.put("appBuild", appInfo.getBuild());
        values.put("deviceFingerprint", Build.FINGERPRINT);
        // Null SDK fields are stored as the text "null" rather than SQL NULL; SQLite's unique
        // index treats NULLs as distinct, so NULLs here would not block a repeated combination.
        values.put("sdkName", libInfo.getName() == null ? "null" : libInfo.getName());
        values.put("sdkVersion", libInfo.getVersion() == null ? "null" : libInfo.getVersion());
        values.put("sdkCommit", libInfo.getCommit() == null ? "null" : libInfo.getCommit());
        values.put("androidApi", Build.VERSION.SDK_INT);
        values.put("timestamp", System.currentTimeMillis());

        // A positive result is treated as a new row id; any other result means the combination was
        // already recorded and recordId keeps its earlier value.
        final long insert = session.insertIgnore(TABLE_UPDATES, values);
        session.commit();
        // if this is creating a new installation record then
        if (insert > 0) {
          // recordId must be updated before getApp(PREVIOUS) on the next lines so that PREVIOUS
          // resolves to the row just before the new one.
          recordId = insert; // use current recordId

          // add the previous installation information to the stored application properties
          Sdk.conf().setProperty(SdkProperties.PREVIOUS_APP, getApp(APP.PREVIOUS));

          // Fetches the new row first and its predecessor second.
          final Cursor rs = session.rawQuery("SELECT * FROM " + TABLE_UPDATES
                  + " WHERE _id <= ? ORDER BY _id DESC LIMIT 2",
              Long.toString(insert));
          final List<CHANGES> changes = new ArrayList<>();

          // With only one row, as on the first install, every CHANGES value is reported: NEW, APP,
          // SDK and DEVICE.
          if (rs.getCount() == 2) {
            rs.moveToFirst(); // get current installation record (compare keys)
            final String currApp = getAppKey(rs);
            final String currSdk = getSdkKey(rs);
            final String currDevice = getDeviceKey(rs);

            rs.moveToLast(); // get previous installation record (compare keys)
            final String prevApp = getAppKey(rs);
            final String prevSdk = getSdkKey(rs);
            final String prevDevice = getDeviceKey(rs);

            // determine changes
            if (!currApp.equals(prevApp)) {
              changes.add(CHANGES.APP);
            }
            if (!currSdk.equals(prevSdk)) {
              changes.add(CHANGES.SDK);
            }
            if (!currDevice.equals(prevDevice)) {
              changes.add(CHANGES.DEVICE);
            }
          } else {
            changes.addAll(Arrays.asList(CHANGES.values()));
          }

          final Map<String, Object> metadata = new HashMap<>();
          metadata.put("user_agent", RestExchange.getUserAgent());
          metadata.put("fingerprint", Build.FINGERPRINT);
          metadata.put("changes", changes);
          SdkDebugEvents.VERSION_UPDATE.log("Version Update", new Tag("metadata", metadata));
        }
      }
    } catch (final Exception e) {
      SQLiteWriteSession.Log.w(e);
    }

    // Returns -1 if no row was found or inserted.
    return recordId;
  }

  @SuppressLint("Range")
  private String getAppKey(final Cursor rs) {
    return createKey(
        rs.getString(rs.getColumnIndex("appId")),
        rs.getString(rs.getColumnIndex("appVersion")),
        rs.getString(rs.getColumnIndex("appBuild")));
  }

  @SuppressLint("Range")
  private String getSdkKey(final Cursor rs) {
    return createKey(
        rs.getString(rs.getColumnIndex("sdkName")),
        rs.getString(rs.getColumnIndex("sdkVersion")),
        rs.getString(rs.getColumnIndex("sdkCommit")));
  }

  @SuppressLint("Range")
  private String getDeviceKey(final Cursor rs) {
    return createKey(
        rs.getString(rs.getColumnIndex("deviceFingerprint")));
  }

  /**
   * Appends each value followed by "-", writing null as "null"; for example ("com.x", "1.2", "7")
   * gives "com.x-1.2-7-". A null part and the text "null" yield the same key, and no arguments
   * give "".
   */
  private String createKey(Object... values) {
    final StringBuilder keyBuilder = new StringBuilder();
    if (values != null && values.length > 0) {
      for (final Object key : values) {
        keyBuilder.append(key == null ? "null" : key.toString());
        keyBuilder.append("-");
      }
    }

    return keyBuilder.toString();
  }
}
