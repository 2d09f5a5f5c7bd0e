/*
 * Records one FTP transfer test (service access time, percentile data, transfer and session times,
 * volume, end status, termination code, server, timeout, size and direction) as a row of its own
 * ORMLite table. Beyond the row, the only output is the semicolon-joined line shared by formatKpi
 * and toString.
 */
package com.v3d.equalcore.internal.kpi.part;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI part stored in the "ftp_kpipart" table.
 */
@DatabaseTable(tableName = EQFtpKpiPart.TABLE_NAME)
public class EQFtpKpiPart extends KpiPart {

    public static final String TABLE_NAME = "ftp_kpipart";

    public static final String FIELD_ID = "ftp_part_id";

    private static final long serialVersionUID = 1;

    /**
     * ORMLite sets this generated key on insert; it is 0 before then.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int mId;

    @DatabaseField(columnName = "ftp_ip_service_access_a")
    private Long mIpServiceAccessA;

    /**
     * DataType.SERIALIZABLE makes ORMLite store the whole object as serialized bytes in one
     * column. EQPercentile must therefore be Serializable, and a change to its class can stop
     * older rows from being read. The field starts as an empty instance, so getPercentile returns
     * non-null unless setPercentile(null) has been called.
     */
    @DatabaseField(columnName = "ftp_percentile", dataType = DataType.SERIALIZABLE)
    private EQPercentile mPercentile = new EQPercentile();

    @DatabaseField(columnName = "ftp_transfer_time")
    private Long mTransferTime;

    @DatabaseField(columnName = "ftp_volume")
    private Long mVolume;

    @DatabaseField(columnName = "ftp_session_time")
    private Long mSessionTime;

    /**
     * Unlike most fields here, which have only setters, this one can be read back through
     * getEndId.
     */
    @DatabaseField(columnName = "ftp_end_id")
    private Integer mEndId;

    @DatabaseField(columnName = "ftp_terminaison_code")
    private String mTerminaisonCode;

    @DatabaseField(columnName = "ftp_server")
    private String mServer;

    @DatabaseField(columnName = "ftp_timeout")
    private Integer mTimeout;

    @DatabaseField(columnName = "ftp_size")
    private Integer mSize;

    @DatabaseField(columnName = "ftp_direction")
    private Integer mDirection;

    public EQFtpKpiPart() {
    }

    @Override
    public int getId() {
        return mId;
    }

    public void setIpServiceAccessA(Long value) {
        mIpServiceAccessA = value;
    }

    public EQPercentile getPercentile() {
        return mPercentile;
    }

    /**
     * Replaces the whole instance. A caller that kept the previous object from getPercentile keeps
     * editing an object no longer attached to this part.
     */
    public void setPercentile(EQPercentile value) {
        mPercentile = value;
    }

    public void setTransferTime(Long value) {
        mTransferTime = value;
    }

    public void setVolume(Long value) {
        mVolume = value;
    }

    public void setSessionTime(Long value) {
        mSessionTime = value;
    }

    public Integer getEndId() {
        return mEndId;
    }

    public void setEndId(Integer value) {
        mEndId = value;
    }

    public void setTerminaisonCode(String value) {
        mTerminaisonCode = value;
    }

    public void setServer(String value) {
        mServer = value;
    }

    public void setTimeout(Integer value) {
        mTimeout = value;
    }

    public void setSize(Integer value) {
        mSize = value;
    }

    public void setDirection(Integer value) {
        mDirection = value;
    }

    @Override
    public String formatKpi() {
        return toString();
    }

    @Override
    public String toString() {
        // Eleven values with ten separators. The percentile sits in second position and is
        // rendered through StringUtils2 like the plain values.
        return StringUtils2.toStringOrNull(mIpServiceAccessA) + ";"
                + StringUtils2.toStringOrNull(mPercentile) + ";"
                + StringUtils2.toStringOrNull(mTransferTime) + ";"
                + StringUtils2.toStringOrNull(mVolume) + ";"
                + StringUtils2.toStringOrNull(mSessionTime) + ";"
                + StringUtils2.toStringOrNull(mEndId) + ";"
                + StringUtils2.toStringOrNull(mTerminaisonCode) + ";"
                + StringUtils2.toStringOrNull(mServer) + ";"
                + StringUtils2.toStringOrNull(mTimeout) + ";"
                + StringUtils2.toStringOrNull(mSize) + ";"
                + StringUtils2.toStringOrNull(mDirection);
    }
}
