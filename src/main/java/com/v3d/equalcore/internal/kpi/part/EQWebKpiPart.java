/*
 * Holds the results of one web session as an ORMLite row in web_kpipart. These are the URL,
 * timeout, session time, end and termination codes, transferred sizes, mean data rate and element
 * counts. Callers fill the values through setters, and ORMLite assigns the generated id on insert.
 * formatKpi gives them as one semicolon-separated line. Three getters turn a missing size or count
 * into zero, while that line keeps the raw values.
 */
package com.v3d.equalcore.internal.kpi.part;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI part stored in the "web_kpipart" table.
 */
@DatabaseTable(tableName = EQWebKpiPart.TABLE_NAME)
public class EQWebKpiPart extends KpiPart {

    public static final String TABLE_NAME = "web_kpipart";

    public static final String FIELD_ID = "web_part_id";

    private static final long serialVersionUID = 1;

    /**
     * Because generatedId is set, ORMLite assigns this on insert. It is 0 before that, and
     * toString leaves it out.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int mId;

    @DatabaseField(columnName = "web_http_url")
    private String mHttpUrl;

    @DatabaseField(columnName = "web_timeout")
    private Integer mTimeout;

    @DatabaseField(columnName = "web_session_time")
    private Long mSessionTime;

    @DatabaseField(columnName = "web_end_id")
    private Integer mEndId;

    @DatabaseField(columnName = "web_termination_code")
    private String mTerminationCode;

    @DatabaseField(columnName = "web_end_timestamp")
    private Long mEndTimestamp;

    @DatabaseField(columnName = "web_content_size")
    private Integer mContentSize;

    @DatabaseField(columnName = "web_downloaded_size")
    private Long mDownloadedSize;

    @DatabaseField(columnName = "web_uploaded_size")
    private Long mUploadedSize;

    @DatabaseField(columnName = "web_mean_data_rate_a")
    private Float mMeanDataRateA;

    @DatabaseField(columnName = "web_element_number")
    private Integer mElementNumber;

    @DatabaseField(columnName = "web_element_number_error")
    private Integer mElementNumberError;

    public EQWebKpiPart() {
    }

    @Override
    public int getId() {
        return mId;
    }

    public String getHttpUrl() {
        return mHttpUrl;
    }

    public void setHttpUrl(String value) {
        mHttpUrl = value;
    }

    /**
     * mTimeout, mTerminationCode, mContentSize, mUploadedSize and mMeanDataRateA have setters
     * only. Outside this class their values appear only in the toString line.
     */
    public void setTimeout(Integer value) {
        mTimeout = value;
    }

    public Long getSessionTime() {
        return mSessionTime;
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

    public void setTerminationCode(String value) {
        mTerminationCode = value;
    }

    public Long getEndTimestamp() {
        return mEndTimestamp;
    }

    public void setEndTimestamp(Long value) {
        mEndTimestamp = value;
    }

    public void setContentSize(Integer value) {
        mContentSize = value;
    }

    /**
     * A null size reads as 0L, so callers get a number even for a part that never had its download
     * size set.
     */
    public Long getDownloadedSize() {
        return mDownloadedSize != null ? mDownloadedSize : 0L;
    }

    public void setDownloadedSize(Long value) {
        mDownloadedSize = value;
    }

    public void setUploadedSize(Long value) {
        mUploadedSize = value;
    }

    public void setMeanDataRateA(Float value) {
        mMeanDataRateA = value;
    }

    /**
     * Null becomes 0 here and in getElementNumberError. On a part where neither count was set,
     * getElementNumber() - getElementNumberError() therefore gives 0 instead of failing on
     * unboxing.
     */
    public Integer getElementNumber() {
        return mElementNumber != null ? mElementNumber : 0;
    }

    public void setElementNumber(Integer value) {
        mElementNumber = value;
    }

    public Integer getElementNumberError() {
        return mElementNumberError != null ? mElementNumberError : 0;
    }

    public void setElementNumberError(Integer value) {
        mElementNumberError = value;
    }

    /**
     * Delegates to toString, so the KPI line and the debug text are always the same string.
     */
    @Override
    public String formatKpi() {
        return toString();
    }

    /**
     * Joins 12 values with ';' in declaration order, which gives 11 separators, and leaves out
     * mId. Fields go in raw, not through the zero-defaulting getters. An unset mDownloadedSize
     * therefore reaches StringUtils2.toStringOrNull as null, even though getDownloadedSize reports
     * 0.
     */
    @Override
    public String toString() {
        return StringUtils2.toStringOrNull(mHttpUrl) + ";"
                + StringUtils2.toStringOrNull(mTimeout) + ";"
                + StringUtils2.toStringOrNull(mSessionTime) + ";"
                + StringUtils2.toStringOrNull(mEndId) + ";"
                + StringUtils2.toStringOrNull(mTerminationCode) + ";"
                + StringUtils2.toStringOrNull(mEndTimestamp) + ";"
                + StringUtils2.toStringOrNull(mContentSize) + ";"
                + StringUtils2.toStringOrNull(mDownloadedSize) + ";"
                + StringUtils2.toStringOrNull(mUploadedSize) + ";"
                + StringUtils2.toStringOrNull(mMeanDataRateA) + ";"
                + StringUtils2.toStringOrNull(mElementNumber) + ";"
                + StringUtils2.toStringOrNull(mElementNumberError);
    }
}
