/*
 * Holds the results of one session: an end code, a server address and port, the direction, the
 * session id and time, a score, the service access, the volume, and the source port and AS.
 * ORMLite stores the annotated fields as one row of shooter_kpipart, and formatKpi joins them into
 * a ';' line. The average and maximum throughput and the opinion score are held only in memory,
 * outside both the table and the line.
 */
package com.v3d.equalcore.internal.kpi.part;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI part stored in the "shooter_kpipart" table.
 */
@DatabaseTable(tableName = ShooterKpiPart.TABLE_NAME)
public class ShooterKpiPart extends KpiPart {

    public static final String TABLE_NAME = "shooter_kpipart";

    public static final String FIELD_ID = "shooter_part_id";

    private static final long serialVersionUID = 1;

    /**
     * ORMLite assigns this key on insert; it is not part of the ';' line.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int mId;

    /**
     * The readings are boxed, so a value that was never set stays null in the column and in the
     * line.
     */
    @DatabaseField(columnName = "shooter_end_id")
    private Integer mEndId;

    @DatabaseField(columnName = "shooter_terminaison_code")
    private String mTerminaisonCode;

    /**
     * Size, URL, port, test type, volume, throughput type and the source values have setters but
     * no plain getters; they leave the object through the table and toString.
     */
    @DatabaseField(columnName = "shooter_size")
    private Long mSize;

    @DatabaseField(columnName = "shooter_number_sockets_configuration")
    private Integer mNumberSocketsConfiguration;

    @DatabaseField(columnName = "shooter_url")
    private String mUrl;

    @DatabaseField(columnName = "shooter_port")
    private Integer mPort;

    @DatabaseField(columnName = "shooter_direction")
    private Integer mDirection;

    @DatabaseField(columnName = "shooter_type_test")
    private String mTypeTest;

    @DatabaseField(columnName = "shooter_sid")
    private String mSid;

    @DatabaseField(columnName = "shooter_session_time")
    private Long mSessionTime;

    @DatabaseField(columnName = "shooter_score_module")
    private Integer mScoreModule;

    @DatabaseField(columnName = "shooter_service_access")
    private Long mServiceAccess;

    @DatabaseField(columnName = "shooter_volume")
    private Long mVolume;

    @DatabaseField(columnName = "shooter_throughput_type_id")
    private Integer mThroughputTypeId;

    @DatabaseField(columnName = "shooter_ip_port_source")
    private Integer mIpPortSource;

    @DatabaseField(columnName = "shooter_geo_ip_as")
    private String mGeoIpAs;

    /** The server's measured throughputs (kbit/s) and score, carried to the step's KPI */
    private Double mAvgThroughput;

    /**
     * Like the average, this value is not a column and does not appear in toString.
     */
    private Double mMaxThroughput;

    /**
     * Float, unlike the two Double throughputs; it is not stored and is not in the line.
     */
    private Float mMeanOpinionScore;

    /**
     * ORMLite calls this no-arg constructor when it loads a row; the three in-memory values then
     * stay null.
     */
    public ShooterKpiPart() {
    }

    @Override
    public int getId() {
        return mId;
    }

    public Integer getEndId() {
        return mEndId;
    }

    public void setEndId(Integer value) {
        mEndId = value;
    }

    public String getTerminaisonCode() {
        return mTerminaisonCode;
    }

    public void setTerminaisonCode(String value) {
        mTerminaisonCode = value;
    }

    public void setSize(Long value) {
        mSize = value;
    }

    public void setNumberSocketsConfiguration(Integer value) {
        mNumberSocketsConfiguration = value;
    }

    public void setUrl(String value) {
        mUrl = value;
    }

    public void setPort(Integer value) {
        mPort = value;
    }

    public Integer getDirection() {
        return mDirection;
    }

    public void setDirection(Integer value) {
        mDirection = value;
    }

    public void setTypeTest(String value) {
        mTypeTest = value;
    }

    public String getSid() {
        return mSid;
    }

    public void setSid(String value) {
        mSid = value;
    }

    public Long getSessionTime() {
        return mSessionTime;
    }

    public void setSessionTime(Long value) {
        mSessionTime = value;
    }

    public Integer getScoreModule() {
        return mScoreModule;
    }

    public void setScoreModule(Integer value) {
        mScoreModule = value;
    }

    public Long getServiceAccess() {
        return mServiceAccess;
    }

    public void setServiceAccess(Long value) {
        mServiceAccess = value;
    }

    public void setVolume(Long value) {
        mVolume = value;
    }

    public void setThroughputTypeId(Integer value) {
        mThroughputTypeId = value;
    }

    public void setIpPortSource(Integer value) {
        mIpPortSource = value;
    }

    public void setGeoIpAs(String value) {
        mGeoIpAs = value;
    }

    public Double getAvgThroughput() {
        return mAvgThroughput;
    }

    public void setAvgThroughput(Double value) {
        mAvgThroughput = value;
    }

    public Double getMaxThroughput() {
        return mMaxThroughput;
    }

    public void setMaxThroughput(Double value) {
        mMaxThroughput = value;
    }

    public Float getMeanOpinionScore() {
        return mMeanOpinionScore;
    }

    public void setMeanOpinionScore(Float value) {
        mMeanOpinionScore = value;
    }

    /**
     * Reads the same field that setIpPortSource writes, under a different getter name.
     */
    public Integer getProtoIpPortSource() {
        return mIpPortSource;
    }

    /**
     * Reads the field that setGeoIpAs writes.
     */
    public String getProtoGeoIpAs() {
        return mGeoIpAs;
    }

    /**
     * Delegates to toString, so both return the same line.
     */
    @Override
    public String formatKpi() {
        return toString();
    }

    @Override
    public String toString() {
        // Joins 16 values in column order with ';', leaving out the id and the three in-memory
        // values. Consumers read values by position, so a part with only mEndId set still gives 16
        // positions and 15 separators, and a new column must go in at a fixed place.
        return StringUtils2.toStringOrNull(mEndId) + ";"
                + StringUtils2.toStringOrNull(mTerminaisonCode) + ";"
                + StringUtils2.toStringOrNull(mSize) + ";"
                + StringUtils2.toStringOrNull(mNumberSocketsConfiguration) + ";"
                + StringUtils2.toStringOrNull(mUrl) + ";"
                + StringUtils2.toStringOrNull(mPort) + ";"
                + StringUtils2.toStringOrNull(mDirection) + ";"
                + StringUtils2.toStringOrNull(mTypeTest) + ";"
                + StringUtils2.toStringOrNull(mSid) + ";"
                + StringUtils2.toStringOrNull(mSessionTime) + ";"
                + StringUtils2.toStringOrNull(mScoreModule) + ";"
                + StringUtils2.toStringOrNull(mServiceAccess) + ";"
                + StringUtils2.toStringOrNull(mVolume) + ";"
                + StringUtils2.toStringOrNull(mThroughputTypeId) + ";"
                + StringUtils2.toStringOrNull(mIpPortSource) + ";"
                + StringUtils2.toStringOrNull(mGeoIpAs);
    }
}
