/*
 * Reads the outgoing call duration from the voice table of the shared alerting cube database file,
 * through a plain SQLite helper opened for reading. The helper's create and upgrade hooks only
 * log. An opening failure leaves the database null, and getOutDuration then returns an empty
 * result. The helper is closed on finalization.
 */
package com.v3d.equalcore.internal.alerting.voice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.voicecall.alerting.OutgoingCallAlerting;

import java.util.Date;

public class VoiceAlertDatabase {

    /**
     * Package-visible, and null when opening failed in the constructor.
     */
    @Nullable
    SQLiteDatabase database;
    @NonNull
    private final DatabaseHelper helper;
    @NonNull
    private final String tableName;

    private class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(final Context context, final String name, final SQLiteDatabase.CursorFactory factory, final int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            EQLog.v("AlertVoice", "AlertingCubeDatabase.db needs to be created");
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int previousVersion, final int newVersion) {
            EQLog.v("AlertVoice", "AlertingCubeDatabase.db needs to be upgraded");
        }
    }

    public VoiceAlertDatabase(@NonNull final Context context, @NonNull final String tableName) {
        helper = new DatabaseHelper(context, "AlertingCubeDatabase.db", null, 15);
        try {
            database = helper.getReadableDatabase();
        } catch (Exception e) {
            EQLog.w("AlertVoice", e.getMessage());
        }
        this.tableName = tableName;
    }


    /**
     * Reads OUT_DURATION from only the first row whose day start is at or after the given time.
     * Rows are not summed, and with no ORDER BY, SQLite decides which row comes first. With no
     * matching row the result keeps its initial value.
     */
    @NonNull
    public OutgoingCallAlerting getOutDuration(@NonNull final Date aligned) {
        OutgoingCallAlerting result = new OutgoingCallAlerting();

        if (database != null) {
            String query = "SELECT OUT_DURATION FROM " + tableName + " WHERE DATE >= " + aligned.getTime();
            Cursor cursor = database.rawQuery(query, null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                result.outgoingCallDurationMs = (cursor.getLong(cursor.getColumnIndex("OUT_DURATION")));
            }
            cursor.close();
        }
        return result;
    }


    @Override
    protected void finalize() throws Throwable {
        helper.close();
        super.finalize();
    }

}
