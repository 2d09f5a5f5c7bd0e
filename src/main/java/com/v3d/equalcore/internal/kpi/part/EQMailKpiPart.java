/*
 * Holds the results of one mail test as a row of mail_kpipart mapped through ORMLite: server,
 * size, direction, login and transfer times, volume, and the extremes and averages of throughput
 * and round-trip time. Values go in through setters, and only the transfer time and the volume can
 * be read back. formatKpi emits all fifteen values as one semicolon-separated line.
 */
package com.v3d.equalcore.internal.kpi.part;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI part stored in the "mail_kpipart" table.
 */
@DatabaseTable(tableName = EQMailKpiPart.TABLE_NAME)
public class EQMailKpiPart extends KpiPart {

    public static final String TABLE_NAME = "mail_kpipart";

    public static final String FIELD_ID = "mail_part_id";

    private static final long serialVersionUID = 1;

    /**
     * The database assigns the key on insert; mId is 0 before that.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int mId;

    @DatabaseField(columnName = "mail_end_id")
    private Integer mEndId;

    @DatabaseField(columnName = "mail_terminaison_code")
    private String mTerminaisonCode;

    @DatabaseField(columnName = "mail_server")
    private String mServer;

    @DatabaseField(columnName = "mail_size")
    private Integer mSize;

    @DatabaseField(columnName = "mail_direction")
    private Integer mDirection;

    @DatabaseField(columnName = "mail_login_access_time")
    private Long mLoginAccessTime;

    @DatabaseField(columnName = "mail_data_transfer_time")
    private Long mDataTransferTime;

    @DatabaseField(columnName = "mail_volume")
    private Long mVolume;

    @DatabaseField(columnName = "mail_session_time")
    private Long mSessionTime;

    /**
     * ORMLite matches this exact string to a column, so changing its spelling would point the
     * field at a different column.
     */
    @DatabaseField(columnName = "mail_max_troughput")
    private Float mMaxTroughput;

    @DatabaseField(columnName = "mail_min_throughput")
    private Float mMinThroughput;

    @DatabaseField(columnName = "mail_average_throughput")
    private Float mAverageThroughput;

    @DatabaseField(columnName = "mail_max_rtt")
    private Long mMaxRTT;

    @DatabaseField(columnName = "mail_min_rtt")
    private Long mMinRTT;

    @DatabaseField(columnName = "mail_average_rtt")
    private Long mAverageRTT;

    /**
     * Used by ORMLite to create instances when reading rows.
     */
    public EQMailKpiPart() {
    }

    @Override
    public int getId() {
        return mId;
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

    public void setSize(Integer value) {
        mSize = value;
    }

    public void setDirection(Integer value) {
        mDirection = value;
    }

    public void setLoginAccessTime(Long value) {
        mLoginAccessTime = value;
    }

    /**
     * One of the two values, with the volume, that can be read back after being set.
     */
    public Long getDataTransferTime() {
        return mDataTransferTime;
    }

    public void setDataTransferTime(Long value) {
        mDataTransferTime = value;
    }

    public Long getVolume() {
        return mVolume;
    }

    public void setVolume(Long value) {
        mVolume = value;
    }

    public void setSessionTime(Long value) {
        mSessionTime = value;
    }

    public void setMaxTroughput(Float value) {
        mMaxTroughput = value;
    }

    public void setMinThroughput(Float value) {
        mMinThroughput = value;
    }

    public void setAverageThroughput(Float value) {
        mAverageThroughput = value;
    }

    public void setMaxRTT(Long value) {
        mMaxRTT = value;
    }

    public void setMinRTT(Long value) {
        mMinRTT = value;
    }

    public void setAverageRTT(Long value) {
        mAverageRTT = value;
    }

    @Override
    public String formatKpi() {
        return toString();
    }

    /**
     * The order here is the output order: end id, termination code, server, size and direction,
     * then the timings and volume, then the throughputs from max to average and the RTTs from max
     * to average. Moving a field shifts every value after it.
     */
    @Override
    public String toString() {
        return StringUtils2.toStringOrNull(mEndId) + ";"
                + StringUtils2.toStringOrNull(mTerminaisonCode) + ";"
                + StringUtils2.toStringOrNull(mServer) + ";"
                + StringUtils2.toStringOrNull(mSize) + ";"
                + StringUtils2.toStringOrNull(mDirection) + ";"
                + StringUtils2.toStringOrNull(mLoginAccessTime) + ";"
                + StringUtils2.toStringOrNull(mDataTransferTime) + ";"
                + StringUtils2.toStringOrNull(mVolume) + ";"
                + StringUtils2.toStringOrNull(mSessionTime) + ";"
                + StringUtils2.toStringOrNull(mMaxTroughput) + ";"
                + StringUtils2.toStringOrNull(mMinThroughput) + ";"
                + StringUtils2.toStringOrNull(mAverageThroughput) + ";"
                + StringUtils2.toStringOrNull(mMaxRTT) + ";"
                + StringUtils2.toStringOrNull(mMinRTT) + ";"
                + StringUtils2.toStringOrNull(mAverageRTT);
    }
}
