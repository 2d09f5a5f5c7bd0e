/*
 * Records one received message (ids, title, content, reception and expiration dates, status codes
 * and receipt type) as a row of its own ORMLite table. There is no Parcel support here. Apart from
 * the stored row, the only output is the semicolon-joined line that formatKpi shares with
 * toString.
 */
package com.v3d.equalcore.internal.kpi.part;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.internal.utils.StringUtils2;
import java.util.Date;

/**
 * KPI part stored in the "comlink_kpipart" table.
 */
@DatabaseTable(tableName = EQComlinkKpiPart.TABLE_NAME)
public class EQComlinkKpiPart extends KpiPart {

    public static final String TABLE_NAME = "comlink_kpipart";

    public static final String FIELD_ID = "comlink_part_id";

    private static final long serialVersionUID = 1;

    /**
     * ORMLite fills in this generated key on insert, so a new part reports 0 from getId until it
     * is saved.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int mId;

    @DatabaseField(columnName = "comlink_message_id")
    private Integer mMessageID;

    @DatabaseField(columnName = "comlink_read_status")
    private Integer mReadStatus;

    @DatabaseField(columnName = "comlink_title")
    private String mTitle;

    @DatabaseField(columnName = "comlink_content")
    private String mContent;

    /**
     * Stored through ORMLite's default Date mapping. Both dates are kept as given, with no check
     * that expiration comes after reception.
     */
    @DatabaseField(columnName = "comlink_reception_date")
    private Date mReceptionDate;

    @DatabaseField(columnName = "comlink_expiration_date")
    private Date mExpirationDate;

    @DatabaseField(columnName = "comlink_read_kpistatus")
    private Integer mReadKPIStatus;

    @DatabaseField(columnName = "comlink_reception_kpistatus")
    private Integer mReceptionKPIStatus;

    /**
     * Only a setter exists, so the receipt type can be read back only through the stored row or
     * the formatted line.
     */
    @DatabaseField(columnName = "comlink_receipt_type")
    private String mReceiptType;

    public EQComlinkKpiPart() {
    }

    @Override
    public int getId() {
        return mId;
    }

    public Integer getMessageID() {
        return mMessageID;
    }

    public void setMessageID(Integer value) {
        mMessageID = value;
    }

    public Integer getReadStatus() {
        return mReadStatus;
    }

    public void setReadStatus(Integer value) {
        mReadStatus = value;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String value) {
        mTitle = value;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String value) {
        mContent = value;
    }

    public Date getReceptionDate() {
        return mReceptionDate;
    }

    public void setReceptionDate(Date value) {
        mReceptionDate = value;
    }

    public Date getExpirationDate() {
        return mExpirationDate;
    }

    public void setExpirationDate(Date value) {
        mExpirationDate = value;
    }

    public Integer getReadKPIStatus() {
        return mReadKPIStatus;
    }

    public void setReadKPIStatus(Integer value) {
        mReadKPIStatus = value;
    }

    public Integer getReceptionKPIStatus() {
        return mReceptionKPIStatus;
    }

    public void setReceptionKPIStatus(Integer value) {
        mReceptionKPIStatus = value;
    }

    public void setReceiptType(String value) {
        mReceiptType = value;
    }

    @Override
    public String formatKpi() {
        return toString();
    }

    @Override
    public String toString() {
        // Nine values in declaration order with eight separators. Nothing here escapes the
        // separator, so a title or content holding "a;b" adds one more position to the line and
        // shifts every later value.
        return StringUtils2.toStringOrNull(mMessageID) + ";"
                + StringUtils2.toStringOrNull(mReadStatus) + ";"
                + StringUtils2.toStringOrNull(mTitle) + ";"
                + StringUtils2.toStringOrNull(mContent) + ";"
                + StringUtils2.toStringOrNull(mReceptionDate) + ";"
                + StringUtils2.toStringOrNull(mExpirationDate) + ";"
                + StringUtils2.toStringOrNull(mReadKPIStatus) + ";"
                + StringUtils2.toStringOrNull(mReceptionKPIStatus) + ";"
                + StringUtils2.toStringOrNull(mReceiptType);
    }
}
