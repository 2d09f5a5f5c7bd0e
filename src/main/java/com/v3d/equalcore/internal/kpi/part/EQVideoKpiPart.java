/*
 * Holds the results of one video playback measure as an ORMLite row. The row covers protocol and
 * quality data, the buffering and reproduction phases with their RTT, activity-time and volume
 * bounds, the overall timings, and two sets of throughput samples. Fields are filled through
 * setters in any order and read back as stored, except that the three volume getters map null to
 * 0. The quality object and the two sample sets each live in one column as a serialized blob.
 * formatKpi returns toString, a fixed semicolon-separated list of every column except the id.
 */
package com.v3d.equalcore.internal.kpi.part;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI part stored in the "video_kpipart" table.
 */
@DatabaseTable(tableName = EQVideoKpiPart.TABLE_NAME)
public class EQVideoKpiPart extends KpiPart {

    /**
     * The table and column names bind this class to rows already stored, so renaming one detaches
     * existing data.
     */
    public static final String TABLE_NAME = "video_kpipart";

    public static final String FIELD_ID = "video_part_id";

    private static final long serialVersionUID = 1;

    /**
     * ORMLite assigns this on insert, so it stays 0 for a part that was never saved.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int mId;

    @DatabaseField(columnName = "video_protocol")
    private String mProtocol;

    @DatabaseField(columnName = "video_extended_code")
    private Integer mExtendedCode;

    @DatabaseField(columnName = "video_duration")
    private Integer mDuration;

    @DatabaseField(columnName = "video_end_id")
    private Integer mEndId;

    @DatabaseField(columnName = "video_video_id")
    private String mVideoId;

    @DatabaseField(columnName = "video_quality_start")
    private Integer mQualityStart;

    @DatabaseField(columnName = "video_quality_end")
    private Integer mQualityEnd;

    @DatabaseField(columnName = "video_quality_change_number")
    private Integer mQualityChangeNumber;

    /**
     * DataType.SERIALIZABLE writes the whole VideoQualityPercentile as one Java-serialized blob,
     * so the class must stay serialization-compatible with rows already stored. The field starts
     * as an empty instance, but the setter may replace it with null.
     */
    @DatabaseField(columnName = "video_video_quality_percentile", dataType = DataType.SERIALIZABLE)
    private VideoQualityPercentile mVideoQualityPercentile = new VideoQualityPercentile();

    @DatabaseField(columnName = "video_terminaison_code")
    private String mTerminaisonCode;

    @DatabaseField(columnName = "video_buffering_count")
    private Integer mBufferingCount;

    @DatabaseField(columnName = "video_init_buffering_time")
    private Long mInitBufferingTime;

    @DatabaseField(columnName = "video_activity_time_buffering")
    private Long mActivityTimeBuffering;

    @DatabaseField(columnName = "video_rebuffering_time")
    private Long mRebufferingTime;

    @DatabaseField(columnName = "video_volume_buffering")
    private Long mVolumeBuffering;

    @DatabaseField(columnName = "video_activity_time_reproduction")
    private Long mActivityTimeReproduction;

    @DatabaseField(columnName = "video_volume_reproduction")
    private Long mVolumeReproduction;

    /**
     * The average, max and min values are set separately, and nothing here derives one from
     * another or checks that min does not exceed max.
     */
    @DatabaseField(columnName = "video_rtt_average_buffering")
    private Long mRttAverageBuffering;

    @DatabaseField(columnName = "video_rtt_average_reproduction")
    private Long mRttAverageReproduction;

    @DatabaseField(columnName = "video_rtt_max_reproduction")
    private Long mRttMaxReproduction;

    @DatabaseField(columnName = "video_rtt_min_reproduction")
    private Long mRttMinReproduction;

    @DatabaseField(columnName = "video_activity_time_max_reproduction")
    private Long mActivityTimeMaxReproduction;

    @DatabaseField(columnName = "video_activity_time_min_reproduction")
    private Long mActivityTimeMinReproduction;

    @DatabaseField(columnName = "video_volume_max_reproduction")
    private Long mVolumeMaxReproduction;

    @DatabaseField(columnName = "video_volume_min_reproduction")
    private Long mVolumeMinReproduction;

    @DatabaseField(columnName = "video_rtt_max_buffering")
    private Long mRttMaxBuffering;

    @DatabaseField(columnName = "video_rtt_min_buffering")
    private Long mRttMinBuffering;

    @DatabaseField(columnName = "video_activity_time_max_buffering")
    private Long mActivityTimeMaxBuffering;

    @DatabaseField(columnName = "video_activity_time_min_buffering")
    private Long mActivityTimeMinBuffering;

    @DatabaseField(columnName = "video_volume_max_buffering")
    private Long mVolumeMaxBuffering;

    @DatabaseField(columnName = "video_volume_min_buffering")
    private Long mVolumeMinBuffering;

    /**
     * The overall timings are independent setters; the class does not sum the phase values into
     * them.
     */
    @DatabaseField(columnName = "video_service_access_time")
    private Long mServiceAccessTime;

    @DatabaseField(columnName = "video_reproduction_time")
    private Long mReproductionTime;

    @DatabaseField(columnName = "video_tiredown_time")
    private Long mTiredownTime;

    @DatabaseField(columnName = "video_activity_time")
    private Long mActivityTime;

    @DatabaseField(columnName = "video_volume")
    private Long mVolume;

    @DatabaseField(columnName = "video_session_time")
    private Long mSessionTime;

    /**
     * Both EQPercentile sets use the same blob storage: buffering samples here and reproduction
     * samples below. Each keeps its download and upload lists, so changing EQPercentile's
     * serialVersionUID or fields makes these columns unreadable.
     */
    @DatabaseField(columnName = "video_percentile_buffering", dataType = DataType.SERIALIZABLE)
    private EQPercentile mPercentileBuffering = new EQPercentile();

    @DatabaseField(columnName = "video_percentile_reproduction", dataType = DataType.SERIALIZABLE)
    private EQPercentile mPercentileReproduction = new EQPercentile();

    @DatabaseField(columnName = "video_service")
    private String mService;

    public EQVideoKpiPart() {
    }

    @Override
    public int getId() {
        return mId;
    }

    public void setProtocol(String value) {
        mProtocol = value;
    }

    public void setExtendedCode(Integer value) {
        mExtendedCode = value;
    }

    public void setDuration(Integer value) {
        mDuration = value;
    }

    public Integer getEndId() {
        return mEndId;
    }

    public void setEndId(Integer value) {
        mEndId = value;
    }

    public String getVideoId() {
        return mVideoId;
    }

    public void setVideoId(String value) {
        mVideoId = value;
    }

    public void setQualityStart(Integer value) {
        mQualityStart = value;
    }

    public Integer getQualityEnd() {
        return mQualityEnd;
    }

    public void setQualityEnd(Integer value) {
        mQualityEnd = value;
    }

    public void setQualityChangeNumber(Integer value) {
        mQualityChangeNumber = value;
    }

    public void setVideoQualityPercentile(VideoQualityPercentile value) {
        // Replaces the whole object rather than merging samples, so passing null leaves the column
        // null.
        mVideoQualityPercentile = value;
    }

    public void setTerminaisonCode(String value) {
        mTerminaisonCode = value;
    }

    public Integer getBufferingCount() {
        return mBufferingCount;
    }

    public void setBufferingCount(Integer value) {
        mBufferingCount = value;
    }

    public Long getInitBufferingTime() {
        return mInitBufferingTime;
    }

    public void setInitBufferingTime(Long value) {
        mInitBufferingTime = value;
    }

    public void setActivityTimeBuffering(Long value) {
        mActivityTimeBuffering = value;
    }

    public Long getRebufferingTime() {
        return mRebufferingTime;
    }

    public void setRebufferingTime(Long value) {
        mRebufferingTime = value;
    }

    public Long getVolumeBuffering() {
        // Null becomes 0L, so a measure that never reported buffering volume reads 0 here. The
        // field itself stays null, and toString passes that raw null to
        // StringUtils2.toStringOrNull.
        return mVolumeBuffering != null ? mVolumeBuffering : 0L;
    }

    public void setVolumeBuffering(Long value) {
        mVolumeBuffering = value;
    }

    public void setActivityTimeReproduction(Long value) {
        mActivityTimeReproduction = value;
    }

    public Long getVolumeReproduction() {
        // Follows the same null-to-0L rule as getVolumeBuffering, reading the reproduction field.
        return mVolumeReproduction != null ? mVolumeReproduction : 0L;
    }

    public void setVolumeReproduction(Long value) {
        mVolumeReproduction = value;
    }

    public void setRttAverageBuffering(Long value) {
        mRttAverageBuffering = value;
    }

    public void setRttAverageReproduction(Long value) {
        mRttAverageReproduction = value;
    }

    public void setRttMaxReproduction(Long value) {
        mRttMaxReproduction = value;
    }

    public void setRttMinReproduction(Long value) {
        mRttMinReproduction = value;
    }

    public Long getActivityTimeMaxReproduction() {
        // Unlike the three volume getters, the max and min getters return null when the value was
        // never set.
        return mActivityTimeMaxReproduction;
    }

    public void setActivityTimeMaxReproduction(Long value) {
        mActivityTimeMaxReproduction = value;
    }

    public void setActivityTimeMinReproduction(Long value) {
        mActivityTimeMinReproduction = value;
    }

    public Long getVolumeMaxReproduction() {
        return mVolumeMaxReproduction;
    }

    public void setVolumeMaxReproduction(Long value) {
        mVolumeMaxReproduction = value;
    }

    public void setVolumeMinReproduction(Long value) {
        mVolumeMinReproduction = value;
    }

    public void setRttMaxBuffering(Long value) {
        mRttMaxBuffering = value;
    }

    public void setRttMinBuffering(Long value) {
        mRttMinBuffering = value;
    }

    public Long getActivityTimeMaxBuffering() {
        return mActivityTimeMaxBuffering;
    }

    public void setActivityTimeMaxBuffering(Long value) {
        mActivityTimeMaxBuffering = value;
    }

    public void setActivityTimeMinBuffering(Long value) {
        mActivityTimeMinBuffering = value;
    }

    public Long getVolumeMaxBuffering() {
        return mVolumeMaxBuffering;
    }

    public void setVolumeMaxBuffering(Long value) {
        mVolumeMaxBuffering = value;
    }

    public void setVolumeMinBuffering(Long value) {
        mVolumeMinBuffering = value;
    }

    public void setServiceAccessTime(Long value) {
        mServiceAccessTime = value;
    }

    public void setReproductionTime(Long value) {
        mReproductionTime = value;
    }

    public void setTiredownTime(Long value) {
        mTiredownTime = value;
    }

    public void setActivityTime(Long value) {
        mActivityTime = value;
    }

    public Long getVolume() {
        // Together with getVolumeBuffering and getVolumeReproduction, this is one of only three
        // getters in this class that hide a null.
        return mVolume != null ? mVolume : 0L;
    }

    public void setVolume(Long value) {
        mVolume = value;
    }

    public void setSessionTime(Long value) {
        mSessionTime = value;
    }

    public void setPercentileBuffering(EQPercentile value) {
        // Setting null here makes the column null; the empty instance built with the object is
        // only a default.
        mPercentileBuffering = value;
    }

    public void setPercentileReproduction(EQPercentile value) {
        mPercentileReproduction = value;
    }

    public void setService(String value) {
        mService = value;
    }

    public Integer getProtoQualityStart() {
        // The getProto getters return the stored values as they are, null included, for the
        // protocol adapters.
        return mQualityStart;
    }

    public Integer getProtoQualityEnd() {
        return mQualityEnd;
    }

    public Integer getProtoQualityChangeNumber() {
        return mQualityChangeNumber;
    }

    public VideoQualityPercentile getProtoVideoQualityPercentile() {
        return mVideoQualityPercentile;
    }

    @Override
    public String formatKpi() {
        // Delegates to toString, so changing the field order there also changes the formatted KPI.
        return toString();
    }

    @Override
    public String toString() {
        // Forty values in declaration order, from protocol to service, with only the id left out.
        // The three serialized objects appear as their own string form, and the volume slots read
        // the raw fields, so an unset volume is not shown as 0 here.
        return StringUtils2.toStringOrNull(mProtocol) + ";"
                + StringUtils2.toStringOrNull(mExtendedCode) + ";"
                + StringUtils2.toStringOrNull(mDuration) + ";"
                + StringUtils2.toStringOrNull(mEndId) + ";"
                + StringUtils2.toStringOrNull(mVideoId) + ";"
                + StringUtils2.toStringOrNull(mQualityStart) + ";"
                + StringUtils2.toStringOrNull(mQualityEnd) + ";"
                + StringUtils2.toStringOrNull(mQualityChangeNumber) + ";"
                + StringUtils2.toStringOrNull(mVideoQualityPercentile) + ";"
                + StringUtils2.toStringOrNull(mTerminaisonCode) + ";"
                + StringUtils2.toStringOrNull(mBufferingCount) + ";"
                + StringUtils2.toStringOrNull(mInitBufferingTime) + ";"
                + StringUtils2.toStringOrNull(mActivityTimeBuffering) + ";"
                + StringUtils2.toStringOrNull(mRebufferingTime) + ";"
                + StringUtils2.toStringOrNull(mVolumeBuffering) + ";"
                + StringUtils2.toStringOrNull(mActivityTimeReproduction) + ";"
                + StringUtils2.toStringOrNull(mVolumeReproduction) + ";"
                + StringUtils2.toStringOrNull(mRttAverageBuffering) + ";"
                + StringUtils2.toStringOrNull(mRttAverageReproduction) + ";"
                + StringUtils2.toStringOrNull(mRttMaxReproduction) + ";"
                + StringUtils2.toStringOrNull(mRttMinReproduction) + ";"
                + StringUtils2.toStringOrNull(mActivityTimeMaxReproduction) + ";"
                + StringUtils2.toStringOrNull(mActivityTimeMinReproduction) + ";"
                + StringUtils2.toStringOrNull(mVolumeMaxReproduction) + ";"
                + StringUtils2.toStringOrNull(mVolumeMinReproduction) + ";"
                + StringUtils2.toStringOrNull(mRttMaxBuffering) + ";"
                + StringUtils2.toStringOrNull(mRttMinBuffering) + ";"
                + StringUtils2.toStringOrNull(mActivityTimeMaxBuffering) + ";"
                + StringUtils2.toStringOrNull(mActivityTimeMinBuffering) + ";"
                + StringUtils2.toStringOrNull(mVolumeMaxBuffering) + ";"
                + StringUtils2.toStringOrNull(mVolumeMinBuffering) + ";"
                + StringUtils2.toStringOrNull(mServiceAccessTime) + ";"
                + StringUtils2.toStringOrNull(mReproductionTime) + ";"
                + StringUtils2.toStringOrNull(mTiredownTime) + ";"
                + StringUtils2.toStringOrNull(mActivityTime) + ";"
                + StringUtils2.toStringOrNull(mVolume) + ";"
                + StringUtils2.toStringOrNull(mSessionTime) + ";"
                + StringUtils2.toStringOrNull(mPercentileBuffering) + ";"
                + StringUtils2.toStringOrNull(mPercentileReproduction) + ";"
                + StringUtils2.toStringOrNull(mService);
    }
}
