/*
 * Declares the RAT aggregation table with four dimensions and two values, then turns its rows into
 * KPIs. getKpis maps tbmType to an aggregation mode and queries one SIM slot for rows before the
 * start of the current period. It sums durations per aggregated date, network state and bearer,
 * builds one EQTbmKpi per group, and then deletes the old rows of that slot.
 */
package com.v3d.equalcore.internal.timebasedmonitoring.rat.aggregation;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.internal.cube.Dimension;
import com.v3d.equalcore.internal.cube.Value;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.base.EQTbmKpi;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.timebasedmonitoring.common.TbmAggregationMode;
import com.v3d.equalcore.internal.timebasedmonitoring.common.TbmAggregationTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * {@link TbmAggregationTable} for RAT time based monitoring data
 */
public class RatTbmTable extends TbmAggregationTable {

    /**
     * Constructor
     *
     * @param database database used for all tables
     */
    public RatTbmTable(SQLiteDatabase database) {
        super(database, "RAT", 32L);

        List<Dimension> dimensions = new ArrayList<>(3);
        List<Value> values = new ArrayList<>(3);

        // The SQL below refers to these columns by their names, DATE, NETSTATE, AGGBEARER, SLOT_ID
        // and RAT_DURATION_NAME, so renaming a column means editing the queries as well.
        dimensions.add(RatBaseColumns.DATE_COLUMN);
        dimensions.add(RatBaseColumns.NETSTATE_COLUMN);
        dimensions.add(RatBaseColumns.AGGBEARER_COLUMN);
        dimensions.add(RatBaseColumns.SLOT_ID_COLUMN);

        values.add(RatDurationColumns.DURATION_COLUMN);
        values.add(RatDurationColumns.RAT_EVENT_TRIGGER_COLUMN);

        setColumns(dimensions, values);
    }

    public @NonNull List<EQKpiInterface> getKpis(int simSlotId, int tbmType) {
        TbmAggregationMode mode = TbmAggregationMode.getTbmAggregationMode(tbmType);
        return queryKpis(simSlotId, mode);
    }

    @NonNull
    private List<EQKpiInterface> queryKpis(int simSlotId, @NonNull TbmAggregationMode mode){

        // Matching results
        List<EQKpiInterface> eqKpiList = new ArrayList<>();

        // Computed once and used both as the query cutoff and as the delete cutoff, so the
        // current, unfinished period is neither reported nor deleted.
        final long truncatedTime = getCurrentTruncatedTime(mode);

        //Querying database
        String query = "SELECT " + getDateColumnType(mode) + "(DATE/1000, 'unixepoch', 'localtime') AS AGG_DATE, " +
                "NETSTATE AS NETSTATE, " +
                "AGGBEARER AS AGGBEARER, " +
                "DATE AS DATE," +
                " SUM(RAT_DURATION_NAME) AS RAT_DURATION_NAME " +
                "FROM " + getTableName() + " WHERE SLOT_ID = " + simSlotId + " " +
                "AND RAT_DURATION_NAME > 0 AND DATE < " + truncatedTime + " " +
                "GROUP BY AGG_DATE, NETSTATE, AGGBEARER;";

        // DATE is stored in milliseconds, hence /1000 for unixepoch. Example: two hourly rows on
        // the same day with equal netstate and bearer and durations 600000 and 300000 become one
        // row with 900000 when the mode groups by day. DATE is not grouped, so SQLite takes it
        // from one row of the group.
        EQLog.v("V3D-EQ-TBM", "getTbmOrderedByNetstate: " + query);

        Cursor queryCursor = database.rawQuery(query, null);

        //Matching
        if(queryCursor.getCount() > 0 && queryCursor.moveToFirst()){
            do {
                EQTbmKpi eqKpi = new EQTbmKpi(EQService.TBM_BEARER);

                // The grouped DATE is reduced by truncateTime with the same mode to form the
                // session id.
                eqKpi.setSessionId(truncateTime(queryCursor.getLong(queryCursor.getColumnIndex("DATE")), mode));
                // SUM is never NULL here, because every group holds at least one row with a
                // duration above zero.
                eqKpi.getTbmKpiPart().setDuration(Long.valueOf(queryCursor.getString(queryCursor.getColumnIndex("RAT_DURATION_NAME"))));
                eqKpi.setEventId(EQKpiEvents.AGGREGATED_KPI);

                // Bearer code and netstat are stored as the strings read from the cursor.
                eqKpi.getTbmKpiPart().addValue(EQKpiEvents.RADIO_BEARER_CHANGED, queryCursor.getString(queryCursor.getColumnIndex("AGGBEARER")));
                eqKpi.getTbmKpiPart().addValue(EQKpiEvents.RADIO_NETSTAT_CHANGED, queryCursor.getString(queryCursor.getColumnIndex("NETSTATE")));

                eqKpiList.add(eqKpi);

            } while(queryCursor.moveToNext());
        }

        // The cursor is closed before the delete runs on the same database.
        queryCursor.close();

        //Delete old data
        deleteOldData(simSlotId, truncatedTime);

        return eqKpiList;
    }

    /**
     * Delete old data
     * @param simSlotId sim slot id
     * @param truncatedTime limit time to keep data
     */
    private void deleteOldData(int simSlotId, long truncatedTime)
    {
        // Deletes every row of the slot before the cutoff, including rows with zero duration that
        // the query skipped; rows of the current period are kept for a later call.
        String query = "DELETE FROM " + getTableName() +
                " WHERE SLOT_ID = " + simSlotId +
                " AND DATE < " + truncatedTime + ";";
        EQLog.v("V3D-EQ-TBM", String.format(Locale.US, "Removing old data: %s", query));
        database.execSQL(query);

    }

}
