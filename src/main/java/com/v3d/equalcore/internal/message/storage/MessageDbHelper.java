/*
 * Creates and versions the encrypted database file behind MessageDao through
 * EncryptedDatabaseHelper. The table's column order differs from MessageColumns.columns, which
 * does not matter because every query names its own projection.
 */
package com.v3d.equalcore.internal.message.storage;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.storage.encryption.EncryptedDatabaseHelper;

import net.sqlcipher.database.SQLiteDatabase;

public class MessageDbHelper extends EncryptedDatabaseHelper {
    MessageDbHelper(@NonNull Context context, @NonNull String name, @Nullable SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, name, cursorFactory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        EQLog.i("V3D-EQ-DB", "onCreate");
        // message_identifier is declared long, but MessageDao reads it with getInt; dates are kept
        // as text, and no unique constraint keeps identifiers distinct.
        database.execSQL("create table message (_id integer primary key autoincrement, message_identifier long,message_title string, message_content string,message_read_status integer,read_kpi_sent integer,reception_kpi_sent integer,message_expiration_date string,message_reception_date string);");
    }

    @Override
    public void onOpen(SQLiteDatabase database) {
        EQLog.i("V3D-EQ-DB", "onOpen");
        super.onOpen(database);
        if (database.isReadOnly()) {
            return;
        }
        database.execSQL("PRAGMA foreign_keys=ON;");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        EQLog.i("V3D-EQ-DB", "onUpgrade");
        // Any version increase discards every stored message instead of migrating it.
        database.execSQL("DROP TABLE IF EXISTS message");
        onCreate(database);
    }
}
