/*
 * Carries the traffic of one data connection (downloaded and uploaded volume, PDP context
 * activation time, session time and end timestamp) as a row of its own ORMLite table. Values come
 * in only through setters and go out through the row or the semicolon-joined line from formatKpi.
 */
package com.v3d.equalcore.internal.kpi.part;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI part stored in the "connection_kpipart" table.
 */
@DatabaseTable(tableName = EQConnectionKpiPart.TABLE_NAME)
public class EQConnectionKpiPart extends KpiPart {

    public static final String TABLE_NAME = "connection_kpipart";

    public static final String FIELD_ID = "connection_part_id";

    private static final long serialVersionUID = 1;

    /**
     * Generated by ORMLite on insert; it is 0 until then.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int mId;

    /**
     * This and the other measures are boxed Longs, so a value that was never set stays null in its
     * column instead of reading as 0.
     */
    @DatabaseField(columnName = "connection_volume_downloaded")
    private Long mVolumeDownloaded;

    @DatabaseField(columnName = "connection_volume_uploaded")
    private Long mVolumeUploaded;

    @DatabaseField(columnName = "connection_pdpcontext_activation_time")
    private Long mPDPContextActivationTime;

    @DatabaseField(columnName = "connection_session_time")
    private Long mSessionTime;

    @DatabaseField(columnName = "connection_end_timestamp")
    private Long mEndTimestamp;

    public EQConnectionKpiPart() {
    }

    @Override
    public int getId() {
        return mId;
    }

    public void setVolumeDownloaded(Long value) {
        mVolumeDownloaded = value;
    }

    public void setVolumeUploaded(Long value) {
        mVolumeUploaded = value;
    }

    public void setPDPContextActivationTime(Long value) {
        mPDPContextActivationTime = value;
    }

    public void setSessionTime(Long value) {
        mSessionTime = value;
    }

    public void setEndTimestamp(Long value) {
        mEndTimestamp = value;
    }

    @Override
    public String formatKpi() {
        return toString();
    }

    @Override
    public String toString() {
        // Five values in field order with four separators. For example, volumes of 1000 and 200
        // give a line beginning with "1000;200;".
        return StringUtils2.toStringOrNull(mVolumeDownloaded) + ";"
                + StringUtils2.toStringOrNull(mVolumeUploaded) + ";"
                + StringUtils2.toStringOrNull(mPDPContextActivationTime) + ";"
                + StringUtils2.toStringOrNull(mSessionTime) + ";"
                + StringUtils2.toStringOrNull(mEndTimestamp);
    }
}
