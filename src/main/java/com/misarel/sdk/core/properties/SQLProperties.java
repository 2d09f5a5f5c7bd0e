/*
 * Gives access to a single SQLite helper for the A_Properties table in Properties.db, created
 * lazily from the application that Sdk.env() supplies. dumpTable routes a table dump through that
 * helper's dumpData.
 */
package com.misarel.sdk.core.properties;

import com.misarel.mx.android.sqlite.SQLiteSafeHelper;
import com.misarel.mx.android.sqlite.SqlTableDef;
import com.misarel.sdk.api.Sdk;

public class SQLProperties extends SQLiteSafeHelper {
  public final static String TABLE_PROPERTIES = "A_Properties";

  private final static String DATABASE_NAME = "Properties.db";
  private final static int DATABASE_VERSION = 2;
  private final static SqlTableDef PROPERTIES_CREATE = new SqlTableDef(
      "CREATE TABLE " + TABLE_PROPERTIES
      + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, 'key' TEXT, valueType TEXT, value TEXT, lastUpdate INTEGER);"
  );

  private SQLProperties() {
    super(Sdk.env().getApplication(), DATABASE_NAME, DATABASE_VERSION, PROPERTIES_CREATE);
  }

  private static SQLProperties singleton = null;

  /**
   * The first call creates the helper while holding the class lock, so Sdk.env() must already
   * return the application by then; later calls return the same helper.
   */
  public static SQLProperties get() {
    if (singleton == null) {
      synchronized (SQLProperties.class) {
        if (singleton == null) {
          singleton = new SQLProperties();
        }
      }
    }

    return singleton;
  }

  public static void dumpTable(final String table) {
    SQLProperties.get().dumpData(table);
  }
}
