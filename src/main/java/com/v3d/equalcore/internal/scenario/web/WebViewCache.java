/*
 * Reads the total content length recorded in a WebView cache database for the web test's
 * content-size statistic. The helper opens the database file by name with empty create and upgrade
 * hooks, so it never creates or changes any table. getContentLength only queries an existing
 * "cache" table.
 */
package com.v3d.equalcore.internal.scenario.web;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.v3d.android.library.logger.EQLog;

public class WebViewCache {

    private static final String TAG = "V3D-EQ-WEB-SSM";

    private CacheDbHelper dbHelper;

    public WebViewCache(Context context)
    {
        // With the no-op onCreate, opening a file that doesn't exist yields an empty database
        // without the cache table.
        dbHelper = new CacheDbHelper(context, "webviewCache.db", null, 2);
    }


    /*
     * GET CONTENTLENGTH
     */
    public int getContentLength()
    {
        EQLog.v(TAG, "selectContentLength");

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("cache");

        String[] selectedColumn = new String[1];
        selectedColumn[0] = "SUM(contentlength)";
        SQLiteDatabase db = null;
        // -1 means unknown: it is kept when the query fails, for example on a missing table, or
        // when no row comes back.
        int size = -1;
        try
        {
            db = dbHelper.getWritableDatabase();
            // SUM aggregates in SQL, so the cursor normally holds one row and the loop adds one
            // value.
            Cursor cursor = queryBuilder.query(db, selectedColumn, null, null, null, null, null, null);
            if (cursor != null)
            {
                if(cursor.getCount()>0){
                    size = 0;
                    cursor.moveToFirst();

                    while (!cursor.isAfterLast()){
                        size += cursor.getInt(0);
                        cursor.moveToNext();
                    }
                }

                cursor.close();
            }
        }
        catch (SQLiteException e)
        {
            // not supported
            EQLog.i(TAG, e, "Not supported");
        }finally {
            // The database is closed on every path, including after an SQLiteException.
            if (db != null)
                db.close();
        }

        return size;
    }

    private static class CacheDbHelper extends SQLiteOpenHelper {
        public CacheDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

}
