/*
 * Runs one SQL query against a database registered by name and copies the whole result into a
 * serializable object holding column names, per-column type codes and rows of strings.
 * getPortableRecordSet looks up the helper and opens a read session. It then calls loadFieldNames
 * before loadData, because loadData reads and raises the type codes that loadFieldNames seeds. Any
 * failure is stored in the exception field instead of being thrown, so callers always receive an
 * object.
 */
package com.misarel.mx.android.sqlite;

import android.database.Cursor;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.mx.java.data.RestObject;

import java.util.ArrayList;
import java.util.List;

public class PortableRecordSet implements RestObject {
    /**
     * Key, database name and query are kept as given, so the receiver can match the result to its
     * request.
     */
    @JsonProperty String key, databaseName, query;
    @JsonProperty List<String> fieldNames, fieldTypes;
    @JsonProperty private Exception exception;
    @JsonProperty List<List<String>> records;

    public PortableRecordSet(String key, String databaseName, String query) {

        this.key = key;
        this.databaseName = databaseName;
        this.query = query;
    }

    public PortableRecordSet loadFieldNames(Cursor rs) {

        fieldNames=  new ArrayList<>();
        fieldTypes = new ArrayList<>();
        for (int i = 0; i < rs.getColumnCount(); i++) {
            fieldNames.add(rs.getColumnName(i));
            // Each type starts at "0", the value of Cursor.FIELD_TYPE_NULL, so any non-null cell
            // in the column raises it.
            fieldTypes.add("0");
        }
        return this;
    }

    public PortableRecordSet loadData(Cursor rs) {

        records=  new ArrayList<>();
        rs.moveToFirst();
        while (rs.isAfterLast() == false) {
            List<String> rec = new ArrayList<>();
            for (int i = 0; i < rs.getColumnCount(); i++) {
                // Floats are formatted through Double.toString; every other type goes through
                // getString, so NULL cells become null entries.
                if (rs.getType(i)==Cursor.FIELD_TYPE_FLOAT)
                    rec.add(Double.toString(rs.getDouble(i)));
                else
                    rec.add(rs.getString(i));
                // Keeps the highest type code seen per column: a column holding NULL, then 1
                // (integer), then 2 (float) ends at "2".
                if (rs.getType(i) > Integer.parseInt(fieldTypes.get(i)))
                    fieldTypes.set(i, String.valueOf(rs.getType(i)));
            }
            records.add(rec);
            rs.moveToNext();
        }
        // Rewinds, so the caller can read the cursor again from the first row.
        rs.moveToFirst();
        return this;
    }

    public void setException(final Exception exception) {

        this.exception = exception;
    }

    public static PortableRecordSet getPortableRecordSet (String key, String databaseName, String query)  {

        PortableRecordSet p = new PortableRecordSet(key, databaseName, query);
        SQLiteSafeHelper db;
        try {
            db = SQLiteSafeHelper.getInstancesMap().get(databaseName);
            if (db == null) throw new Exception("database " + databaseName + "not found in instancesMap");
        }
        catch (Exception ex) {
            // an unknown database is reported without logging
            p.setException(ex);
            return p;
        }
        // Closing the session closes the cursor, so the rows are copied out inside this block.
        try (SQLiteReadSession s = db.openReadSession("Snapshot from database " + databaseName)) {
            Cursor rs = s.rawQuery(query);
            p.loadFieldNames(rs);
            p.loadData(rs);
        }
        catch (Exception ex) {
            SQLiteReadSession.Log.w(ex);
            p.setException(ex);
        }
        return p;
    }

}
