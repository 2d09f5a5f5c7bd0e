/*
 * Holds the measured values of one HTTP test as a row of http_kpipart, mapped through ORMLite
 * annotations, and renders them as one semicolon-separated line through formatKpi. Values arrive
 * one at a time through the setters. merge then folds in the parts gathered for the same test:
 * with one part it copies that part's volume, transfer times and access time, and with several it
 * keeps the longest transfer time and the shortest access time. The percentile object is stored
 * whole in a single serialized column rather than spread over separate columns.
 */
package com.v3d.equalcore.internal.kpi.part;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.internal.utils.StringUtils2;
import java.util.List;

/**
 * KPI part stored in the "http_kpipart" table.
 */
@DatabaseTable(tableName = EQHttpKpiPart.TABLE_NAME)
public class EQHttpKpiPart extends KpiPart {

    public static final String TABLE_NAME = "http_kpipart";

    /**
     * Column name of the generated key, also used by the id annotation below, so the two always
     * agree.
     */
    public static final String FIELD_ID = "http_part_id";

    private static final long serialVersionUID = 1;

    /**
     * generatedId makes the database assign the key on insert; before the first insert mId holds
     * the int default 0.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int mId;

    /**
     * Stored as one Java-serialized value (DataType.SERIALIZABLE). The field starts as an empty
     * EQPercentile, so getPercentile returns a non-null object on a newly built part.
     */
    @DatabaseField(columnName = "http_percentile", dataType = DataType.SERIALIZABLE)
    private EQPercentile mPercentile = new EQPercentile();

    @DatabaseField(columnName = "http_terminaison_code")
    private String mTerminaisonCode;

    @DatabaseField(columnName = "http_ip_service_access_a")
    private Long mIpServiceAccessA;

    @DatabaseField(columnName = "http_sample")
    private Integer mSample;

    @DatabaseField(columnName = "http_volume")
    private Long mVolume;

    @DatabaseField(columnName = "http_transfer_time_b")
    private Long mTransferTimeB;

    @DatabaseField(columnName = "http_abstract_size")
    private Integer mAbstractSize;

    @DatabaseField(columnName = "http_end_id")
    private Integer mEndId;

    @DatabaseField(columnName = "http_url")
    private String mUrl;

    @DatabaseField(columnName = "http_timeout")
    private Integer mTimeout;

    @DatabaseField(columnName = "http_type")
    private Integer mType;

    @DatabaseField(columnName = "http_rtt_size")
    private Long mRttSize;

    @DatabaseField(columnName = "http_rtt_type")
    private Integer mRttType;

    @DatabaseField(columnName = "http_nb_sockets")
    private Integer mNbSockets;

    @DatabaseField(columnName = "http_nb_active_sockets")
    private Integer mNbActiveSockets;

    @DatabaseField(columnName = "http_nb_drop_sockets")
    private Integer mNbDropSockets;

    @DatabaseField(columnName = "http_nb_fail_sockets")
    private Integer mNbFailSockets;

    @DatabaseField(columnName = "http_nb_inactive_sockets")
    private Integer mNbInactiveSockets;

    @DatabaseField(columnName = "http_min_latency")
    private Long mMinLatency;

    @DatabaseField(columnName = "http_max_latency")
    private Long mMaxLatency;

    @DatabaseField(columnName = "http_avg_latency")
    private Long mAvgLatency;

    @DatabaseField(columnName = "http_min_th")
    private Float mMinTh;

    @DatabaseField(columnName = "http_max_th")
    private Float mMaxTh;

    @DatabaseField(columnName = "http_transfer_time")
    private Long mTransferTime;

    @DatabaseField(columnName = "http_avg_th_a")
    private Float mAvgThA;

    @DatabaseField(columnName = "http_avg_th_b")
    private Float mAvgThB;

    @DatabaseField(columnName = "http_session_time")
    private Long mSessionTime;

    @DatabaseField(columnName = "http_direction")
    private Integer mDirection;

    /**
     * No-argument constructor that ORMLite uses to build instances when it reads rows.
     */
    public EQHttpKpiPart() {
    }

    @Override
    public int getId() {
        return mId;
    }

    public EQPercentile getPercentile() {
        return mPercentile;
    }

    public String getTerminaisonCode() {
        return mTerminaisonCode;
    }

    public void setTerminaisonCode(String value) {
        mTerminaisonCode = value;
    }

    public void setIpServiceAccessA(Long value) {
        mIpServiceAccessA = value;
    }

    public void setSample(Integer value) {
        mSample = value;
    }

    public Long getVolume() {
        return mVolume;
    }

    public void setVolume(Long value) {
        mVolume = value;
    }

    public Long getTransferTimeB() {
        return mTransferTimeB;
    }

    public void setTransferTimeB(Long value) {
        mTransferTimeB = value;
    }

    public void setAbstractSize(Integer value) {
        mAbstractSize = value;
    }

    public Integer getEndId() {
        return mEndId;
    }

    public void setEndId(Integer value) {
        mEndId = value;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String value) {
        mUrl = value;
    }

    public void setTimeout(Integer value) {
        mTimeout = value;
    }

    public void setType(Integer value) {
        mType = value;
    }

    public void setRttSize(Long value) {
        mRttSize = value;
    }

    public void setRttType(Integer value) {
        mRttType = value;
    }

    public void setNbSockets(Integer value) {
        mNbSockets = value;
    }

    public void setNbActiveSockets(Integer value) {
        mNbActiveSockets = value;
    }

    public void setNbDropSockets(Integer value) {
        mNbDropSockets = value;
    }

    public void setNbFailSockets(Integer value) {
        mNbFailSockets = value;
    }

    public void setNbInactiveSockets(Integer value) {
        mNbInactiveSockets = value;
    }

    public Long getMinLatency() {
        return mMinLatency;
    }

    public void setMinLatency(Long value) {
        mMinLatency = value;
    }

    public void setMaxLatency(Long value) {
        mMaxLatency = value;
    }

    public Long getAvgLatency() {
        return mAvgLatency;
    }

    public void setAvgLatency(Long value) {
        mAvgLatency = value;
    }

    public Float getMinTh() {
        return mMinTh;
    }

    public void setMinTh(Float value) {
        mMinTh = value;
    }

    public Float getMaxTh() {
        return mMaxTh;
    }

    public void setMaxTh(Float value) {
        mMaxTh = value;
    }

    public Long getTransferTime() {
        return mTransferTime;
    }

    public void setTransferTime(Long value) {
        mTransferTime = value;
    }

    public Float getAvgThA() {
        return mAvgThA;
    }

    public void setAvgThA(Float value) {
        mAvgThA = value;
    }

    public void setAvgThB(Float value) {
        mAvgThB = value;
    }

    public Long getSessionTime() {
        return mSessionTime;
    }

    public void setSessionTime(Long value) {
        mSessionTime = value;
    }

    public Integer getDirection() {
        return mDirection;
    }

    public void setDirection(Integer value) {
        mDirection = value;
    }

    /**
     * Returns mDirection, the same value as getDirection.
     */
    public Integer getProtoDirection() {
        return mDirection;
    }

    /**
     * Delegates to toString, so the KPI line and the string form of the object are identical.
     */
    @Override
    public String formatKpi() {
        return toString();
    }

    /**
     * Joins all 28 values except the id with ';' in declaration order, rendering each through
     * StringUtils2.toStringOrNull. Each value's position in the line is fixed by this order, so
     * inserting or moving a field shifts every later column.
     */
    @Override
    public String toString() {
        return StringUtils2.toStringOrNull(mPercentile) + ";"
                + StringUtils2.toStringOrNull(mTerminaisonCode) + ";"
                + StringUtils2.toStringOrNull(mIpServiceAccessA) + ";"
                + StringUtils2.toStringOrNull(mSample) + ";"
                + StringUtils2.toStringOrNull(mVolume) + ";"
                + StringUtils2.toStringOrNull(mTransferTimeB) + ";"
                + StringUtils2.toStringOrNull(mAbstractSize) + ";"
                + StringUtils2.toStringOrNull(mEndId) + ";"
                + StringUtils2.toStringOrNull(mUrl) + ";"
                + StringUtils2.toStringOrNull(mTimeout) + ";"
                + StringUtils2.toStringOrNull(mType) + ";"
                + StringUtils2.toStringOrNull(mRttSize) + ";"
                + StringUtils2.toStringOrNull(mRttType) + ";"
                + StringUtils2.toStringOrNull(mNbSockets) + ";"
                + StringUtils2.toStringOrNull(mNbActiveSockets) + ";"
                + StringUtils2.toStringOrNull(mNbDropSockets) + ";"
                + StringUtils2.toStringOrNull(mNbFailSockets) + ";"
                + StringUtils2.toStringOrNull(mNbInactiveSockets) + ";"
                + StringUtils2.toStringOrNull(mMinLatency) + ";"
                + StringUtils2.toStringOrNull(mMaxLatency) + ";"
                + StringUtils2.toStringOrNull(mAvgLatency) + ";"
                + StringUtils2.toStringOrNull(mMinTh) + ";"
                + StringUtils2.toStringOrNull(mMaxTh) + ";"
                + StringUtils2.toStringOrNull(mTransferTime) + ";"
                + StringUtils2.toStringOrNull(mAvgThA) + ";"
                + StringUtils2.toStringOrNull(mAvgThB) + ";"
                + StringUtils2.toStringOrNull(mSessionTime) + ";"
                + StringUtils2.toStringOrNull(mDirection);
    }

    /**
     * Completes this part with the parts of each socket of the test. With a single socket its
     * volume, transfer times and access time are the test's; with several, the volume and the
     * B transfer time are already set from the samples, and the test takes the longest A transfer
     * time and the shortest access time of the sockets.
     */
    public void merge(List<EQHttpKpiPart> parts) {
        // A null or empty list leaves every field as it was.
        if (parts == null || parts.isEmpty()) {
            return;
        }
        // With exactly one part, its four values replace this part's values without any
        // comparison, and a null in the part overwrites a value already set here.
        if (parts.size() == 1) {
            EQHttpKpiPart part = parts.get(0);
            mVolume = part.mVolume;
            mTransferTime = part.mTransferTime;
            mTransferTimeB = part.mTransferTimeB;
            mIpServiceAccessA = part.mIpServiceAccessA;
            return;
        }
        // With several parts, mVolume and mTransferTimeB are left untouched. Transfer time keeps
        // the largest non-null value and access time the smallest, starting from this part's
        // current values. Example: this part holds neither value, the parts carry transfer times
        // 1200, null and 900 and access times 40, 25 and null; the loop ends with mTransferTime
        // 1200 and mIpServiceAccessA 25.
        for (EQHttpKpiPart part : parts) {
            // Null entries are skipped, and a null current value is replaced by the first non-null
            // one. Unboxing happens only after both sides are known to be non-null.
            if (part.mTransferTime != null && (mTransferTime == null || part.mTransferTime > mTransferTime)) {
                mTransferTime = part.mTransferTime;
            }
            if (part.mIpServiceAccessA != null && (mIpServiceAccessA == null || part.mIpServiceAccessA < mIpServiceAccessA)) {
                mIpServiceAccessA = part.mIpServiceAccessA;
            }
        }
    }
}
