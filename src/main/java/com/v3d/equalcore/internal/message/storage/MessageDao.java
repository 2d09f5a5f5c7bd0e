/*
 * Stores and reads messages in an encrypted SQLite table through MessageDbHelper, using one
 * writable database opened in the constructor and reused by every method. Each message travels as
 * an EQComlinkKpi whose EQComlinkKpiPart supplies the column values on write and receives them on
 * read. Dates become text with the shared MessageColumns pattern on write and are parsed back on
 * read. Rows are matched mostly by message_identifier rather than the autoincrement _id. Several
 * methods rethrow SQLiteException as EQEqualSQLException, and methods returning a Cursor leave
 * closing it to the caller.
 */
package com.v3d.equalcore.internal.message.storage;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.message.EQMessageStatus;
import com.v3d.equalcore.internal.exception.EQEqualSQLException;
import com.v3d.equalcore.internal.kpi.base.EQComlinkKpi;
import com.v3d.equalcore.internal.kpi.part.EQComlinkKpiPart;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

public class MessageDao {

    @NonNull
    private final MessageDbHelper dbHelper;

    @NonNull
    private final SQLiteDatabase database;

    public MessageDao(@NonNull Context context) {
        // Version 8 is passed to the helper; raising it makes onUpgrade drop and recreate the
        // table, which loses every stored message.
        this.dbHelper = new MessageDbHelper(context, "messages.db", null, 8);
        // Opened once here and kept for the object's whole life; the helper is closed only in
        // finalize.
        this.database = this.dbHelper.getWritableDb();
    }

    @NonNull
    public SQLiteDatabase getWritableDb() {
        // Goes back to the helper instead of returning the database field opened in the
        // constructor.
        return this.dbHelper.getWritableDb();
    }

    @Nullable
    public Cursor queryByStatus(EQMessageStatus status) {
        // Filters on the status's numeric key, passed as a string argument; the caller must close
        // the returned cursor and read its columns in MessageColumns order.
        int key = status.getKey();
        EQLog.i("V3D-EQ-DB", "Select New Messages from DataBase");
        return this.database.query("message", MessageColumns.columns, "message_read_status=?", new String[]{String.valueOf(key)}, null, null, null);
    }

    @SuppressLint({"SimpleDateFormat"})
    public int insertMessage(@Nullable EQComlinkKpi kpi) throws EQEqualSQLException {
        EQLog.i("V3D-EQ-DB", "inserting Message into DataBase");
        if (kpi == null) {
            throw new EQEqualSQLException(EQEqualSQLException.EQError.WRONG_PARAMETERS, "Message can't be null");
        }
        ContentValues contentValues = new ContentValues();
        // Each column is copied from the kpi's part; _id is left out so SQLite assigns it.
        contentValues.put("message_identifier", Integer.valueOf(kpi.getComlinkKpiPart().getMessageID()));
        contentValues.put("message_title", kpi.getComlinkKpiPart().getTitle());
        contentValues.put("message_content", kpi.getComlinkKpiPart().getContent());
        // Dates are stored as text at minute precision, so seconds are dropped and come back as
        // zero when getMessageById parses them.
        contentValues.put("message_reception_date", MessageColumns.dateFormat.format(kpi.getComlinkKpiPart().getReceptionDate()));
        contentValues.put("message_expiration_date", MessageColumns.dateFormat.format(kpi.getComlinkKpiPart().getExpirationDate()));
        contentValues.put("message_read_status", Integer.valueOf(kpi.getComlinkKpiPart().getReadStatus()));
        contentValues.put("read_kpi_sent", Integer.valueOf(kpi.getComlinkKpiPart().getReadKPIStatus()));
        contentValues.put("reception_kpi_sent", Integer.valueOf(kpi.getComlinkKpiPart().getReceptionKPIStatus()));
        // insert returns the new _id, or -1 on failure; the long is narrowed to int before the
        // check.
        int rowId = (int) this.database.insert("message", null, contentValues);
        if (rowId != -1) {
            return rowId;
        }
        throw new EQEqualSQLException(EQEqualSQLException.EQError.FATAL_ERROR, "Can't insert Message information");
    }

    @NonNull
    public List<String> getAllMessageIds() throws EQEqualSQLException {
        EQLog.i("V3D-EQ-DB", "Select all of the messages IDs from DatBase");
        Cursor cursor = null;
        List<String> ids = new ArrayList<>();
        try {
            // Only the identifier column is read, so index 0 is message_identifier; every row is
            // included, whatever its read status.
            cursor = this.database.query("message", new String[]{"message_identifier"}, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Presized to the row count; when there are no rows, the empty list created above
                // is returned instead.
                ids = new ArrayList<>(cursor.getCount());
                while (!cursor.isAfterLast()) {
                    // The stored value is read as an int and turned into its decimal string, so
                    // identifier 42 becomes "42".
                    ids.add(String.valueOf(cursor.getInt(0)));
                    cursor.moveToNext();
                }
            }
        } catch (SQLiteException e) {
            throw new EQEqualSQLException(e.getMessage());
        } finally {
            if (cursor != null) {
                // Closing in finally releases the cursor even when the wrapped exception is
                // thrown.
                cursor.close();
            }
        }
        return ids;
    }

    @Override // java.lang.Object
    protected void finalize() throws Throwable {
        // Releases the helper's database only when this object is finalized.
        this.dbHelper.close();
        super.finalize();
    }

    public int deleteMessageById(int messageId) throws EQEqualSQLException {
        // Loads the stored message by its identifier, then deletes by that identifier;
        // getMessageById throws when the identifier matches several rows.
        return deleteMessage(getMessageById(messageId));
    }

    public int deleteMessage(EQComlinkKpi kpi) throws EQEqualSQLException {
        EQLog.i("V3D-EQ-DB", "deleting Message from DataBase => " + kpi);
        if (kpi == null) {
            throw new EQEqualSQLException(EQEqualSQLException.EQError.WRONG_PARAMETERS, "Message can't be null");
        }
        EQComlinkKpiPart comlinkKpiPart = kpi.getComlinkKpiPart();
        Cursor cursor = null;
        try {
            // Refuses to delete when the row id matches more than one stored message
            cursor = this.database.query("message", null, "_id=?", new String[]{String.valueOf(comlinkKpiPart.getId())}, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 1) {
                    throw new EQEqualSQLException(EQEqualSQLException.EQError.MORE_THAN_ONE_RESULT, "More than one result for the session");
                }
                if (cursor.getCount() == 1) {
                    cursor.moveToFirst();
                }
            }
        } catch (SQLiteException e) {
            throw new EQEqualSQLException(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The lookup above uses the part's _id, but this delete matches message_identifier, so
        // every row with that identifier is removed; the count is 0 when none matches.
        return this.database.delete("message", "message_identifier=?", new String[]{String.valueOf(comlinkKpiPart.getMessageID())});
    }

    @SuppressLint({"SimpleDateFormat"})
    @Nullable
    public Cursor queryAllMessages() throws EQEqualSQLException {
        EQLog.i("V3D-EQ-DB", "Select all of the messages from DatBase");
        Cursor cursor;
        try {
            // Leaves out rows whose status equals the MESSAGE_DELETED_STATUS key and sorts by
            // identifier ascending; the caller owns the cursor and must close it.
            cursor = this.database.query("message", MessageColumns.columns, "message_read_status!=?", new String[]{String.valueOf(EQMessageStatus.MESSAGE_DELETED_STATUS.getKey())}, null, null, "message_identifier ASC");
        } catch (SQLiteException e) {
            throw new EQEqualSQLException(e.getMessage());
        }
        return cursor;
    }

    @SuppressLint({"SimpleDateFormat"})
    public int updateMessage(@Nullable EQComlinkKpi kpi) throws EQEqualSQLException {
        if (kpi == null) {
            throw new EQEqualSQLException(EQEqualSQLException.EQError.WRONG_PARAMETERS, "Message can't be null");
        }
        EQLog.d("V3D-EQ-DB", "Update Message with new Read Status : " + kpi.getComlinkKpiPart().getReadStatus());
        ContentValues contentValues = new ContentValues();
        // Rewrites every column, the identifier included, on the rows whose message_identifier
        // equals the kpi's identifier; it returns the number of rows changed, and 0 if none
        // matched, with nothing inserted in that case.
        contentValues.put("message_identifier", Integer.valueOf(kpi.getComlinkKpiPart().getMessageID()));
        contentValues.put("message_title", kpi.getComlinkKpiPart().getTitle());
        contentValues.put("message_content", kpi.getComlinkKpiPart().getContent());
        contentValues.put("message_reception_date", MessageColumns.dateFormat.format(kpi.getComlinkKpiPart().getReceptionDate()));
        contentValues.put("message_expiration_date", MessageColumns.dateFormat.format(kpi.getComlinkKpiPart().getExpirationDate()));
        contentValues.put("message_read_status", Integer.valueOf(kpi.getComlinkKpiPart().getReadStatus()));
        contentValues.put("read_kpi_sent", Integer.valueOf(kpi.getComlinkKpiPart().getReadKPIStatus()));
        contentValues.put("reception_kpi_sent", Integer.valueOf(kpi.getComlinkKpiPart().getReceptionKPIStatus()));
        return this.database.update("message", contentValues, "message_identifier=?", new String[]{String.valueOf(kpi.getComlinkKpiPart().getMessageID())});
    }

    @SuppressLint({"SimpleDateFormat"})
    @Nullable
    public EQComlinkKpi getMessageById(int messageId) throws EQEqualSQLException {
        EQLog.i("V3D-EQ-DB", "Select Message from DataBase with ID => " + messageId);
        Cursor cursor = null;
        EQComlinkKpi kpi;
        try {
            cursor = this.database.query("message", MessageColumns.columns, "message_identifier=?", new String[]{String.valueOf(messageId)}, null, null, null);
            // Created before the lookup, so a missing identifier still yields a non-null kpi, just
            // with no part set.
            kpi = new EQComlinkKpi(EQServiceMode.SLM);
            if (cursor != null) {
                // Duplicate identifiers make the lookup fail with an exception instead of picking
                // one row.
                if (cursor.getCount() > 1) {
                    throw new EQEqualSQLException("More than one result for the scenario");
                }
                if (cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    // Column indexes follow MessageColumns.columns
                    EQComlinkKpiPart part = new EQComlinkKpiPart();
                    // The identifier comes from the argument, not from column 1, and the _id in
                    // column 0 is not copied into the part.
                    part.setMessageID(messageId);
                    part.setTitle(cursor.getString(2));
                    part.setContent(cursor.getString(3));
                    // Stored date text that does not match the yyyy-MM-dd'T'HH:mm pattern raises
                    // ParseException, which is rethrown below as EQEqualSQLException.
                    part.setReceptionDate(MessageColumns.dateFormat.parse(cursor.getString(5)));
                    part.setExpirationDate(MessageColumns.dateFormat.parse(cursor.getString(6)));
                    part.setReadKPIStatus(cursor.getInt(7));
                    part.setReceptionKPIStatus(cursor.getInt(8));
                    part.setReadStatus(cursor.getInt(4));
                    kpi.setComlinkKpiPart(part);
                }
            }
        } catch (ParseException | SQLiteException e) {
            throw new EQEqualSQLException(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return kpi;
    }

    public int deleteAllMessages() {
        EQLog.i("V3D-EQ-DB", "deleting All Messages from DataBase");
        // A null where clause clears the whole table, whatever each row's read status.
        return this.database.delete("message", null, null);
    }
}
