/*
 * Keeps a session length, an end time and the last radio part seen under coverage in
 * netstat_kpipart through ORMLite. Values come only through the three-argument constructor; the
 * no-argument one exists for ORMLite. formatKpi yields an empty string, so none of these values
 * appears in the formatted line.
 */
package com.v3d.equalcore.internal.kpi.part;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI part stored in the "netstat_kpipart" table.
 */
@DatabaseTable(tableName = EQNetstatKpiPart.TABLE_NAME)
public class EQNetstatKpiPart extends KpiPart {

    public static final String TABLE_NAME = "netstat_kpipart";

    public static final String FIELD_ID = "netstat_part_id";

    private static final long serialVersionUID = 1;

    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int mId;

    /**
     * Leaves all three values null; ORMLite fills them when it reads a row.
     */
    public EQNetstatKpiPart() {
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public String formatKpi() {
        return toString();
    }

    @Override
    public String toString() {
        // The line is empty whatever the fields hold.
        return "";
    }

    /** Length of the session in seconds */
    @DatabaseField(columnName = "netstat_session_time")
    private Integer mSessionTime;

    /** End of the session in seconds */
    @DatabaseField(columnName = "netstat_end_timestamp")
    private Integer mEndTimestamp;

    /** Last radio seen under coverage */
    @DatabaseField(columnName = "netstat_last_radio", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQRadioKpiPart mLastRadioUnderCoverage;

    /**
     * The int arguments are boxed into Integer fields, so a part built here never has null times.
     * The radio part is kept by reference, and foreignAutoCreate makes ORMLite insert it along
     * with this row if its own id is still unset.
     */
    public EQNetstatKpiPart(int sessionTime, int endTimestamp, EQRadioKpiPart lastRadioUnderCoverage) {
        mSessionTime = sessionTime;
        mEndTimestamp = endTimestamp;
        mLastRadioUnderCoverage = lastRadioUnderCoverage;
    }

    public Integer getSessionTime() {
        return mSessionTime;
    }
}
