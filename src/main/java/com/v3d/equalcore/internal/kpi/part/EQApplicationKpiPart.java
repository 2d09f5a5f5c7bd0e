/*
 * Captures per-application traffic for one measurement as an ORMLite row. The row holds identity
 * strings, download and upload activity times, throughput figures, volumes, foreground time and
 * flag, a termination id, and two percentile objects stored as serialized blobs. Values enter only
 * through setters, since the class has no getters. They leave through the ORMLite columns or
 * through the semicolon-separated line that formatKpi and toString build in declaration order.
 */
package com.v3d.equalcore.internal.kpi.part;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI part stored in the "application_kpipart" table.
 */
@DatabaseTable(tableName = EQApplicationKpiPart.TABLE_NAME)
public class EQApplicationKpiPart extends KpiPart {

    public static final String TABLE_NAME = "application_kpipart";

    public static final String FIELD_ID = "application_part_id";

    private static final long serialVersionUID = 1;

    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int mId;

    @DatabaseField(columnName = "application_app_package")
    private String mAppPackage;

    @DatabaseField(columnName = "application_app_name")
    private String mAppName;

    @DatabaseField(columnName = "application_app_version")
    private String mAppVersion;

    @DatabaseField(columnName = "application_activity_time_do")
    private Long mActivityTimeDo;

    @DatabaseField(columnName = "application_activity_time_up")
    private Long mActivityTimeUp;

    /**
     * DataType.SERIALIZABLE stores the whole EQPercentile as a Java-serialized byte column.
     * EQPercentile must therefore be Serializable, and changing its fields affects reading back
     * older rows. A fresh instance is made at construction, so the field starts non-null.
     */
    @DatabaseField(columnName = "application_percentile_dl", dataType = DataType.SERIALIZABLE)
    private EQPercentile mPercentileDl = new EQPercentile();

    @DatabaseField(columnName = "application_percentile_ul", dataType = DataType.SERIALIZABLE)
    private EQPercentile mPercentileUl = new EQPercentile();

    /**
     * mDoTh, mMinDoTh and mMaxDoTh are set separately, and nothing here checks that the min is at
     * most the max. The same holds for the three up fields.
     */
    @DatabaseField(columnName = "application_do_th")
    private Float mDoTh;

    @DatabaseField(columnName = "application_min_do_th")
    private Float mMinDoTh;

    @DatabaseField(columnName = "application_max_do_th")
    private Float mMaxDoTh;

    @DatabaseField(columnName = "application_up_th")
    private Float mUpTh;

    @DatabaseField(columnName = "application_min_up_th")
    private Float mMinUpTh;

    @DatabaseField(columnName = "application_max_up_th")
    private Float mMaxUpTh;

    @DatabaseField(columnName = "application_vol_do")
    private Long mVolDo;

    @DatabaseField(columnName = "application_vol_up")
    private Long mVolUp;

    @DatabaseField(columnName = "application_fg_time")
    private Long mFgTime;

    @DatabaseField(columnName = "application_foreground")
    private Boolean mForeground;

    /**
     * The column name must stay exactly as written; if it is renamed, existing rows no longer map
     * to this field.
     */
    @DatabaseField(columnName = "application_terminaison_id")
    private Integer mTerminaisonId;

    /**
     * ORMLite needs this no-argument constructor. Both percentile fields start pre-filled and
     * every other field starts null.
     */
    public EQApplicationKpiPart() {
    }

    @Override
    public int getId() {
        return mId;
    }

    public void setAppPackage(String value) {
        mAppPackage = value;
    }

    public void setAppName(String value) {
        mAppName = value;
    }

    public void setAppVersion(String value) {
        mAppVersion = value;
    }

    public void setActivityTimeDo(Long value) {
        mActivityTimeDo = value;
    }

    public void setActivityTimeUp(Long value) {
        mActivityTimeUp = value;
    }

    public void setPercentileDl(EQPercentile value) {
        // Replaces the instance made at construction; passing null is accepted and stored as
        // given.
        mPercentileDl = value;
    }

    public void setPercentileUl(EQPercentile value) {
        mPercentileUl = value;
    }

    public void setDoTh(Float value) {
        mDoTh = value;
    }

    public void setMinDoTh(Float value) {
        mMinDoTh = value;
    }

    public void setMaxDoTh(Float value) {
        mMaxDoTh = value;
    }

    public void setUpTh(Float value) {
        mUpTh = value;
    }

    public void setMinUpTh(Float value) {
        mMinUpTh = value;
    }

    public void setMaxUpTh(Float value) {
        mMaxUpTh = value;
    }

    public void setVolDo(Long value) {
        mVolDo = value;
    }

    public void setVolUp(Long value) {
        mVolUp = value;
    }

    public void setFgTime(Long value) {
        mFgTime = value;
    }

    public void setForeground(Boolean value) {
        mForeground = value;
    }

    public void setTerminaisonId(Integer value) {
        mTerminaisonId = value;
    }

    @Override
    public String formatKpi() {
        return toString();
    }

    @Override
    public String toString() {
        // Builds eighteen fields in declaration order with seventeen separators. The id is left
        // out, so the line is the same before and after the row is stored.
        return StringUtils2.toStringOrNull(mAppPackage) + ";"
                + StringUtils2.toStringOrNull(mAppName) + ";"
                + StringUtils2.toStringOrNull(mAppVersion) + ";"
                + StringUtils2.toStringOrNull(mActivityTimeDo) + ";"
                + StringUtils2.toStringOrNull(mActivityTimeUp) + ";"
                + StringUtils2.toStringOrNull(mPercentileDl) + ";"
                + StringUtils2.toStringOrNull(mPercentileUl) + ";"
                + StringUtils2.toStringOrNull(mDoTh) + ";"
                + StringUtils2.toStringOrNull(mMinDoTh) + ";"
                + StringUtils2.toStringOrNull(mMaxDoTh) + ";"
                + StringUtils2.toStringOrNull(mUpTh) + ";"
                + StringUtils2.toStringOrNull(mMinUpTh) + ";"
                + StringUtils2.toStringOrNull(mMaxUpTh) + ";"
                + StringUtils2.toStringOrNull(mVolDo) + ";"
                + StringUtils2.toStringOrNull(mVolUp) + ";"
                + StringUtils2.toStringOrNull(mFgTime) + ";"
                + StringUtils2.toStringOrNull(mForeground) + ";"
                + StringUtils2.toStringOrNull(mTerminaisonId);
    }
}
