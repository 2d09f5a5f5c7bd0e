/*
 * Keeps DAT events in the DAT table as rows keyed by date, bearer, data state and sim slot, each
 * carrying duration and trigger values, and turns them into aggregated KPIs. getKpis reads the
 * finished periods of one slot, grouped by period, bearer and data state, and builds one EQTbmKpi
 * per group. It then deletes that slot's rows below the same cutoff, so each period is reported
 * once.
 */
package com.v3d.equalcore.internal.timebasedmonitoring.dat.aggregation;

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
 * Class that stores Aggregated TBM DAT data
 * This class is responsible for storing, aggregating and retrieving TBM DAT Kpis
 */
public class DatKpiStore extends TbmAggregationTable
{
    /**
     * Creates a store instance
     * @param db the database holding the DAT table
     */
    public DatKpiStore(SQLiteDatabase db)
    {
        super(db, "DAT", 32L);
        List<Dimension> dimensions = new ArrayList<>();
        List<Value> values = new ArrayList<>(2);

        // The names of these columns match the column names used in the SQL below (DATE,
        // AGGBEARER, DATASTATE, SLOT_ID, DAT_DURATION_NAME), so renaming one side breaks the
        // query.
        dimensions.add(DatTbmColumns.dateColumn);
        dimensions.add(DatTbmColumns.aggBearerColumn);
        dimensions.add(DatTbmColumns.dataStateColumn);
        dimensions.add(DatTbmColumns.slotIdColumn);

        values.add(DatEventColumns.durationNameColumn);
        values.add(DatEventColumns.eventTriggerColumn);

        setColumns(dimensions, values);
    }

    /**
     * Aggregates all stored kpis of the given sim slot and removes the returned data
     * @return the aggregated kpis
     */
    public @NonNull List<EQKpiInterface> getKpis(int simSlotId, int mode)
    {
        // The integer mode is mapped to a TbmAggregationMode, which chooses both the cutoff time
        // and the SQL date function used for grouping.
        return queryAggregatedKpis(simSlotId, TbmAggregationMode.getTbmAggregationMode(mode));
    }

    private @NonNull List<EQKpiInterface> queryAggregatedKpis(int simSlotId, TbmAggregationMode aggregationMode)
    {
        List<EQKpiInterface> entries = new ArrayList<>();
        // Rows at or after this cutoff belong to the current period, so the query leaves them out
        // and the delete keeps them.
        long currentTime  = getCurrentTruncatedTime(aggregationMode);

        // DATE holds milliseconds, so it is divided by 1000 for unixepoch, and rows with a zero
        // duration are skipped. For example, two rows in one group with durations 1200 and 1800
        // give a single row with 3000.
        String requete = "SELECT " + getDateColumnType(aggregationMode) + "(DATE/1000, 'unixepoch', 'localtime') AS AGG_DATE, "
                + "AGGBEARER AS AGGBEARER, "
                + "DATASTATE AS DATASTATE, "
                + "DATE AS DATE, "
                +   "SUM(DAT_DURATION_NAME) AS DAT_DURATION_NAME FROM " + getTableName()
                + " WHERE SLOT_ID = " + simSlotId
                + " AND DAT_DURATION_NAME > 0"
                + " AND DATE < " + currentTime
                + " GROUP BY AGG_DATE, AGGBEARER, DATASTATE;";

        EQLog.v("V3D-EQ-TBM", "getTbmOrderedByTechno: " + requete);
        Cursor cursor = database.rawQuery(requete, null);

        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                EQTbmKpi kpi = new EQTbmKpi(EQService.TBM_BEARER_AGG);
                kpi.setSessionId(truncateTime(cursor.getLong(cursor.getColumnIndex("DATE")), aggregationMode));
                // The SUM is read as a string and parsed into the KPI duration.
                kpi.getTbmKpiPart().setDuration(Long.valueOf(cursor.getString(cursor.getColumnIndex("DAT_DURATION_NAME"))));
                kpi.setEventId(EQKpiEvents.AGGREGATED_KPI);
                kpi.getTbmKpiPart().addValue(EQKpiEvents.AGGREGATE_BEARER_CHANGED, cursor.getString(cursor.getColumnIndex("AGGBEARER")));
                kpi.getTbmKpiPart().addValue(EQKpiEvents.AGGREGATE_DATA_STATE_CHANGED, cursor.getString(cursor.getColumnIndex("DATASTATE")));
                entries.add(kpi);

            } while (cursor.moveToNext());
        }
        // The cursor is closed before the delete runs on the same database.
        cursor.close();

        // Runs after the read with the same cutoff, so the rows just reported are removed. Rows
        // below the cutoff with zero duration are removed too, without ever being reported.
        deleteOldData(simSlotId, currentTime);

        return entries;
    }

    /**
     * Deletes the data of the given sim slot that is older than the given date
     * @param simSlotId the sim slot
     * @param date the limit date
     */
    private void deleteOldData(int simSlotId, long date)
    {
        // Removes every row of the slot before the cutoff, whatever its other values.
        String sql = "DELETE FROM " + getTableName()
                + " WHERE SLOT_ID = " + simSlotId
                + " AND DATE < " + date + ";";

        EQLog.v("V3D-EQ-TBM", String.format(Locale.US, "Removing old data: %s", sql));

        database.execSQL(sql);
    }
}
