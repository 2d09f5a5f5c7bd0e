/*
 * Holds the outcome of one ping measure as an ORMLite row and renders it as a single
 * semicolon-separated line. Setters fill the fields in any order, and only the ping time can be
 * read back individually; formatKpi and toString produce the same text.
 */
package com.v3d.equalcore.internal.kpi.part;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI part stored in the "ping_kpipart" table.
 */
@DatabaseTable(tableName = EQPingKpiPart.TABLE_NAME)
public class EQPingKpiPart extends KpiPart {

    /**
     * The table and column names bind this class to rows already stored, so renaming any of them
     * detaches existing data.
     */
    public static final String TABLE_NAME = "ping_kpipart";

    public static final String FIELD_ID = "ping_part_id";

    private static final long serialVersionUID = 1;

    /**
     * ORMLite assigns this on insert, so it stays 0 on an instance that was never saved.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int mId;

    @DatabaseField(columnName = "ping_ip_adress")
    private String mIpAdress;

    @DatabaseField(columnName = "ping_port")
    private Integer mPort;

    @DatabaseField(columnName = "ping_ping_time")
    private Long mPingTime;

    @DatabaseField(columnName = "ping_url")
    private String mUrl;

    @DatabaseField(columnName = "ping_timeout")
    private Integer mTimeout;

    @DatabaseField(columnName = "ping_end_id")
    private Integer mEndId;

    @DatabaseField(columnName = "ping_terminaison_code")
    private String mTerminaisonCode;

    public EQPingKpiPart() {
    }

    @Override
    public int getId() {
        return mId;
    }

    public void setIpAdress(String value) {
        mIpAdress = value;
    }

    public void setPort(Integer value) {
        mPort = value;
    }

    public Long getPingTime() {
        return mPingTime;
    }

    public void setPingTime(Long value) {
        mPingTime = value;
    }

    public void setUrl(String value) {
        mUrl = value;
    }

    public void setTimeout(Integer value) {
        mTimeout = value;
    }

    public void setEndId(Integer value) {
        mEndId = value;
    }

    public void setTerminaisonCode(String value) {
        mTerminaisonCode = value;
    }

    /**
     * Delegates to toString, so reordering the fields there also changes the formatted KPI.
     */
    @Override
    public String formatKpi() {
        return toString();
    }

    @Override
    public String toString() {
        // Seven values in a fixed order: address, port, ping time, URL, timeout, end id and
        // terminaison code. Each is passed through StringUtils2.toStringOrNull, and the six
        // separators are always present, so a null value still keeps its position.
        return StringUtils2.toStringOrNull(mIpAdress) + ";"
                + StringUtils2.toStringOrNull(mPort) + ";"
                + StringUtils2.toStringOrNull(mPingTime) + ";"
                + StringUtils2.toStringOrNull(mUrl) + ";"
                + StringUtils2.toStringOrNull(mTimeout) + ";"
                + StringUtils2.toStringOrNull(mEndId) + ";"
                + StringUtils2.toStringOrNull(mTerminaisonCode);
    }
}
