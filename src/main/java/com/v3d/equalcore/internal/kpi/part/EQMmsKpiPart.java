/*
 * Records one MMS exchange as a row of mms_kpipart through ORMLite: direction, peer number,
 * content length, end id and transfer time. The values are filled through setters and printed by
 * formatKpi as a semicolon-separated line in that order.
 */
package com.v3d.equalcore.internal.kpi.part;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI part stored in the "mms_kpipart" table.
 */
@DatabaseTable(tableName = EQMmsKpiPart.TABLE_NAME)
public class EQMmsKpiPart extends KpiPart {

    public static final String TABLE_NAME = "mms_kpipart";

    public static final String FIELD_ID = "mms_part_id";

    private static final long serialVersionUID = 1;

    /**
     * The database generates the key on insert.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int mId;

    @DatabaseField(columnName = "mms_direction")
    private Integer mDirection;

    @DatabaseField(columnName = "mms_phone_number")
    private String mPhoneNumber;

    @DatabaseField(columnName = "mms_content_length")
    private Integer mContentLength;

    @DatabaseField(columnName = "mms_end_id")
    private Integer mEndId;

    @DatabaseField(columnName = "mms_transfer_time")
    private Long mTransferTime;

    /**
     * Used by ORMLite when it reads rows into objects.
     */
    public EQMmsKpiPart() {
    }

    @Override
    public int getId() {
        return mId;
    }

    public void setDirection(Integer value) {
        mDirection = value;
    }

    public void setPhoneNumber(String value) {
        mPhoneNumber = value;
    }

    public void setContentLength(Integer value) {
        mContentLength = value;
    }

    public void setEndId(Integer value) {
        mEndId = value;
    }

    public void setTransferTime(Long value) {
        mTransferTime = value;
    }

    @Override
    public String formatKpi() {
        return toString();
    }

    /**
     * Each value's position in the line follows this sequence, so inserting a field moves every
     * value after it.
     */
    @Override
    public String toString() {
        return StringUtils2.toStringOrNull(mDirection) + ";"
                + StringUtils2.toStringOrNull(mPhoneNumber) + ";"
                + StringUtils2.toStringOrNull(mContentLength) + ";"
                + StringUtils2.toStringOrNull(mEndId) + ";"
                + StringUtils2.toStringOrNull(mTransferTime);
    }
}
