// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteQueryBuilder (native library): hands on to android.database.sqlite.
package net.sqlcipher.database;

import net.sqlcipher.Cursor;

public class SQLiteQueryBuilder {

    private final android.database.sqlite.SQLiteQueryBuilder builder = new android.database.sqlite.SQLiteQueryBuilder();

    public void setTables(String tables) {
        builder.setTables(tables);
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String sortOrder, String limit) {
        return SQLiteDatabase.wrap(builder.query(db.db, columns, selection, selectionArgs, groupBy, having, sortOrder, limit));
    }
}
