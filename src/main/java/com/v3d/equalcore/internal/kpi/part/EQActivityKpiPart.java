/*
 * Stores one activity reading as an ORMLite row: activity type, connection status, timestamp and
 * confidence, each nullable. The fields are filled through setters, or the one-argument
 * constructor seeds only the status. formatKpi and toString output the four values
 * semicolon-separated in that order. getTimestampInSeconds gives callers the timestamp scaled down
 * by 1000.
 */
package com.v3d.equalcore.internal.kpi.part;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.internal.kpi.enums.EQActivityConnectionStatus;
import com.v3d.equalcore.internal.kpi.enums.EQActivityType;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI part stored in the "activity_kpipart" table.
 */
@DatabaseTable(tableName = EQActivityKpiPart.TABLE_NAME)
public class EQActivityKpiPart extends KpiPart {

    public static final String TABLE_NAME = "activity_kpipart";

    public static final String FIELD_ID = "activity_part_id";

    private static final long serialVersionUID = 1;

    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int mId;

    @DatabaseField(columnName = "activity_activity_type")
    private EQActivityType mActivityType;

    @DatabaseField(columnName = "activity_activity_connection_status")
    private EQActivityConnectionStatus mActivityConnectionStatus;

    @DatabaseField(columnName = "activity_timestamp")
    private Long mTimestamp;

    @DatabaseField(columnName = "activity_confidence")
    private Integer mConfidence;

    /**
     * Used by ORMLite; every field stays null until it is set.
     */
    public EQActivityKpiPart() {
    }

    @Override
    public int getId() {
        return mId;
    }

    public EQActivityType getActivityType() {
        return mActivityType;
    }

    public void setActivityType(EQActivityType value) {
        mActivityType = value;
    }

    public EQActivityConnectionStatus getActivityConnectionStatus() {
        return mActivityConnectionStatus;
    }

    public void setActivityConnectionStatus(EQActivityConnectionStatus value) {
        mActivityConnectionStatus = value;
    }

    public Long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(Long value) {
        mTimestamp = value;
    }

    public Integer getConfidence() {
        return mConfidence;
    }

    public void setConfidence(Integer value) {
        mConfidence = value;
    }

    @Override
    public String formatKpi() {
        return toString();
    }

    @Override
    public String toString() {
        // The separators are always present, so the output has four positions whether or not the
        // values are set.
        return StringUtils2.toStringOrNull(mActivityType) + ";"
                + StringUtils2.toStringOrNull(mActivityConnectionStatus) + ";"
                + StringUtils2.toStringOrNull(mTimestamp) + ";"
                + StringUtils2.toStringOrNull(mConfidence);
    }

    public EQActivityKpiPart(EQActivityConnectionStatus activityConnectionStatus) {
        mActivityConnectionStatus = activityConnectionStatus;
    }

    /**
     * @return the time of the activity in whole seconds, 0 when it has none
     */
    public long getTimestampInSeconds() {
        // Integer division truncates, so 1699999 gives 1699, and negative values truncate toward
        // zero. A null timestamp returns 0 instead of throwing on unboxing.
        return mTimestamp != null ? mTimestamp / 1000 : 0;
    }
}
