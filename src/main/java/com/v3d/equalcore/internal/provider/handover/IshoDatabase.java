package com.v3d.equalcore.internal.provider.handover;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.storage.encryption.EncryptedDatabaseHelper;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

/**
 * This class aims to manage the ISHO database.
 */
public class IshoDatabase {

    private OpenHelper helper;
    @NonNull
    private final SQLiteDatabase database;

    public IshoDatabase(Context context) {
        // Any change of the version number runs onUpgrade, which erases every stored ISHO.
        helper = new OpenHelper(context, "duplicate_isho.db", null, 11);
        // The writable handle is opened once here and kept until close() closes the helper.
        database = helper.getWritableDb();
    }

    static class OpenHelper extends EncryptedDatabaseHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // The bearer columns store EQNetworkType ordinals, so reordering that enum stops new
            // ISHOs from matching rows already stored.
            String isho = "create table isho (_id integer primary key autoincrement, date long, old_mnc integer,old_mcc integer,old_cid integer,old_lac integer,old_bearer integer,mnc integer,mcc integer,cid integer,lac integer,bearer integer);";
            db.execSQL(isho);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            EQLog.i("V3D-EQ-ISHO-SLM", "Version updated from version " + oldVersion + " to new version "
                    + newVersion + ", old datas will be erase");
            // The table is dropped rather than migrated, so duplicate detection starts from an
            // empty history after an upgrade.
            db.execSQL("DROP TABLE IF EXISTS isho");
            onCreate(db);
        }

    }

    /**
     * Detect if the current ISHO is a duplicate or not by checking recovered record from ISHO table in database
     *
     * @param isho The ongoing isho
     * @param timestamp Look-back window in seconds; a negative value disables the date filter
     * @return true if a matching ISHO is already recorded
     */
    public boolean checkDuplicated(IshoRecord isho, long timestamp) {

        EQLog.v("V3D-EQ-ISHO-SLM", "checkDuplicated");
        Cursor c = null;
        try {

            SQLiteQueryBuilder b = new SQLiteQueryBuilder();
            b.setTables("isho");
            StringBuilder sb = new StringBuilder();
            // The values are quoted, but they still compare numerically because the columns have
            // numeric affinity.
            sb.append("old_mcc").append("=").append("'").append(isho.getOldCell().getMcc()).append("'");
            sb.append(" AND ").append("old_mnc").append("=").append("'").append(isho.getOldCell().getMnc()).append("'");
            sb.append(" AND ").append("old_cid").append("=").append("'").append(isho.getOldCell().getCid()).append("'");
            sb.append(" AND ").append("old_lac").append("=").append("'").append(isho.getOldCell().getLac()).append("'");
            sb.append(" AND ").append("old_bearer").append("=").append("'").append(isho.getOldCell().getTechnology().ordinal()).append("'");
            sb.append(" AND ").append("mcc").append("=").append("'").append(isho.getNewCell().getMcc()).append("'");
            sb.append(" AND ").append("mnc").append("=").append("'").append(isho.getNewCell().getMnc()).append("'");
            sb.append(" AND ").append("cid").append("=").append("'").append(isho.getNewCell().getCid()).append("'");
            sb.append(" AND ").append("lac").append("=").append("'").append(isho.getNewCell().getLac()).append("'");
            sb.append(" AND ").append("bearer").append("=").append("'").append(isho.getNewCell().getTechnology().ordinal()).append("'");

            // Restrict the query to records dated within the look-back window before the ISHO
            if (timestamp >= 0) {
                // The window is in seconds and dates are in milliseconds. For an ISHO at 1,000,000
                // with timestamp 30, rows dated 970,000 or later match. There is no upper bound.
                sb.append(" AND ").append("date").append(">=").append("'").append(isho.getTimestamp() - 1000 * timestamp).append("'");
            }
            EQLog.d("V3D-EQ-ISHO-SLM", "checkDuplicated" + sb.toString());
            // count(*) always yields one row, so a match shows up as a count above zero.
            String[] columns = new String[]{"count(*)"};
            c = b.query(database, columns, sb.toString(), null, null, null, null, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                int count = c.getInt(0);
                if (count > 0) {
                    c.close();
                    return true;
                }
            }
        } catch (SQLException e) {
            EQLog.e("V3D-EQ-ISHO-SLM", e.getLocalizedMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    /**
     * Insert the new isho in the ISHO table in database
     *
     * @param isho The ongoing isho
     * @return the row ID returned by the insert, or 0 if an SQL exception occurred
     */
    public long insertIsho(IshoRecord isho) {

        EQLog.v("V3D-EQ-ISHO-SLM", "insertIsho");
        long value = 0;
        try {

            ContentValues values = new ContentValues();
            values.put("date", isho.getTimestamp());
            values.put("old_mcc", isho.getOldCell().getMcc());
            values.put("old_mnc", isho.getOldCell().getMnc());
            values.put("old_cid", isho.getOldCell().getCid());
            values.put("old_lac", isho.getOldCell().getLac());
            values.put("old_bearer", isho.getOldCell().getTechnology().ordinal());

            values.put("mcc", isho.getNewCell().getMcc());
            values.put("mnc", isho.getNewCell().getMnc());
            values.put("cid", isho.getNewCell().getCid());
            values.put("lac", isho.getNewCell().getLac());
            values.put("bearer", isho.getNewCell().getTechnology().ordinal());

            value = database.insert("isho", null, values);
        } catch (SQLException e) {
            EQLog.e("V3D-EQ-ISHO-SLM", "Couldn't insert ISHO, " + e.getLocalizedMessage());
        }
        return value;
    }

    /**
     * Detect if the current ISHO is a duplicate or not by checking recovered record from ISHO table in database
     *
     * @param isho The ongoing isho
     * @return true if a matching ISHO is already recorded
     */
    public boolean checkDuplicated(IshoRecord isho) {
        // A negative window disables the date filter, so matching rows of any date are found.
        return this.checkDuplicated(isho, -1);
    }

    /**
     * Closes the database helper.
     */
    public void close() {

        if (helper != null) helper.close();
    }
}
