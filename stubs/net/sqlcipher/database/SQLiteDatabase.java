// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (native library): hands on to android.database.sqlite, keys are not applied.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;

import net.sqlcipher.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLiteDatabase {

    public interface CursorFactory {
    }

    private static final Pattern ATTACH_KEY = Pattern.compile("(?is)(ATTACH\\s+DATABASE\\s+.+?\\s+AS\\s+\\w+)\\s+KEY\\s+'.*'\\s*;?\\s*");
    private static final Pattern EXPORT = Pattern.compile("(?is)SELECT\\s+sqlcipher_export\\s*\\(\\s*'(\\w+)'\\s*\\)\\s*;?\\s*");

    final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** The android database handed on to (for the ORMLite helper's stand-in). */
    public android.database.sqlite.SQLiteDatabase getAndroidDatabase() {
        return db;
    }

    public static void loadLibs(Context context) {
        // Nothing native to load: android's SQLite is always there.
    }

    /**
     * Password and factory are dropped and the file opens as plain SQLite, so a file that
     * SQLCipher encrypted cannot be read here, while SQLCipher keys the connection with the
     * password.
     */
    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags));
    }

    static Cursor wrap(android.database.Cursor cursor) {
        return cursor == null ? null : new CipherCursor(cursor);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return wrap(db.rawQuery(sql, selectionArgs));
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return wrap(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    /**
     * Runs SQLCipher's own statements in plain SQLite: an ATTACH loses its KEY clause, and
     * sqlcipher_export copies every table of the main database into the attached one.
     */
    public void rawExecSQL(String sql) {
        Matcher attach = ATTACH_KEY.matcher(sql);
        Matcher export = EXPORT.matcher(sql);
        if (attach.matches()) {
            db.execSQL(attach.group(1));
        } else if (export.matches()) {
            String target = export.group(1);
            List<String[]> tables = new ArrayList<>();
            android.database.Cursor cursor = db.rawQuery("SELECT name, sql FROM main.sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
            try {
                while (cursor.moveToNext()) tables.add(new String[]{cursor.getString(0), cursor.getString(1)});
            } finally {
                cursor.close();
            }
            // Only tables and their rows are copied; SQLCipher's sqlcipher_export also recreates
            // the indexes, triggers and views of the main database in the target.
            for (String[] table : tables) {
                db.execSQL(table[1].replaceFirst("(?i)CREATE\\s+TABLE\\s+(IF\\s+NOT\\s+EXISTS\\s+)?", "CREATE TABLE " + target + "."));
                db.execSQL("INSERT INTO " + target + ".\"" + table[0] + "\" SELECT * FROM main.\"" + table[0] + "\"");
            }
        } else {
            db.execSQL(sql);
        }
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(db.compileStatement(sql));
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public boolean isReadOnly() {
        return db.isReadOnly();
    }

    public String getPath() {
        return db.getPath();
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    public void close() {
        db.close();
    }

    private static class CipherCursor extends CursorWrapper implements Cursor {
        CipherCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
