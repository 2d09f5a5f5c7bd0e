package com.v3d.equalcore.internal.provider.impl.radio.monitoring.v2.storage;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.cube.CubeTable;
import com.v3d.equalcore.internal.cube.Dimension;
import com.v3d.equalcore.internal.cube.Value;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * {@link com.v3d.equalcore.internal.cube.CubeTable} to count
 * occurrences of PSC per day by CID/LAC
 */

public class PscCountTable extends CubeTable {

    public PscCountTable(SQLiteDatabase database) {
        // The table name must match the one used in queryPsc.
        super(database, "PSC_COUNT", 15L);
        // Construct columns
        List<Dimension> dimensions = new ArrayList<>();
        List<Value> values = new ArrayList<>();
        // Configure columns
        dimensions.add(CellColumns.dateColumn);
        dimensions.add(CellColumns.cidColumn);
        dimensions.add(CellColumns.lacColumn);
        dimensions.add(CellColumns.pscColumn);
        values.add(CountColumn.countColumn);
        setColumns(dimensions, values);
    }

    /**
     * Count occurrences of PSC occurring more than minCount times for a given CID/LAC
     * @param cid cid to count for.
     * @param lac lac to count for.
     * @param minCount minimum occurrence of given PSC.
     * @return PSC with more occurrences or with more than minCount occurrences if provided.
     */
    @Nullable
    public Integer queryPsc(@NonNull Integer cid, @NonNull Integer lac, int minCount) {
        // Build query to detect the PSC that appeared the most
        String request = "SELECT PSC, SUM(COUNT) AS COUNT FROM PSC_COUNT WHERE CID = " + cid + " AND LAC = " + lac + " AND COUNT > " + minCount + " GROUP BY PSC ORDER BY COUNT DESC LIMIT 1";
        // The COUNT filter is strict, so a row must exceed minCount. The PSC with the largest
        // summed count across all days is returned.
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(request, null);
            // An empty result, or a PSC that is not an integer such as NULL, returns null.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("PSC");
                if (columnIndex >= 0 && cursor.getType(columnIndex) == Cursor.FIELD_TYPE_INTEGER) {
                    return cursor.getInt(columnIndex);
                }
            }
        } finally {
            // The cursor is closed on every path, including the early return.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }


}
