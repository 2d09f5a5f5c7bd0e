/*
 * Holds one summary of nearby Wi-Fi access points. It covers counts of concurrent, repeating and
 * interfering access points, the best channel and its margin for each band, free channels, and
 * whether dual band is used. The annotated fields become one row of wifi_access_points_kpipart,
 * and formatKpi joins them with ';'. writeToParcel and the Parcel constructor carry them between
 * components in one shared order, which the two must keep.
 */
package com.v3d.equalcore.internal.kpi.part;

import android.os.Parcel;
import android.os.Parcelable;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.external.manager.result.data.common.EQWifiAccessPoints;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI part stored in the "wifi_access_points_kpipart" table.
 */
@DatabaseTable(tableName = WifiAccessPointsKpiPart.TABLE_NAME)
public class WifiAccessPointsKpiPart extends KpiPart implements EQWifiAccessPoints {

    /**
     * Table name read by the class annotation; if it changes, rows stored under the old name are
     * no longer found.
     */
    public static final String TABLE_NAME = "wifi_access_points_kpipart";

    /**
     * Column of the generated key, public so that code outside the class can name it.
     */
    public static final String FIELD_ID = "wifi_access_points_part_id";

    /**
     * Serial version used when generateBundle serializes the part; changing it makes earlier
     * serialized instances unreadable.
     */
    private static final long serialVersionUID = 1;

    /**
     * ORMLite assigns this key on insert; it is written first to the Parcel but left out of
     * toString.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int mId;

    /**
     * Has a getter but no setter in this class, so it gets a value only when ORMLite loads a row
     * or the Parcel constructor reads one.
     */
    @DatabaseField(columnName = "wifi_access_points_number_of_concurrent_access_points")
    private Integer mNumberOfConcurrentAccessPoints;

    /**
     * Also getter-only, like the concurrent count above; it is a separate column from
     * mWifiBestConcurrentAccessPointSignalLevel.
     */
    @DatabaseField(columnName = "wifi_access_points_best_concurrent_access_point_signal_level")
    private Integer mBestConcurrentAccessPointSignalLevel;

    @DatabaseField(columnName = "wifi_access_points_wifi5_ghz_best_channel_margin")
    private Integer mWifi5GHzBestChannelMargin;

    /**
     * The only primitive reading: an unset value reads as false, never null, both in the column
     * and in the line.
     */
    @DatabaseField(columnName = "wifi_access_points_dual_band")
    private boolean mDualBand;

    /**
     * A separate column from mNumberOfFree5GHzChannels, with its own place in the line and in the
     * Parcel.
     */
    @DatabaseField(columnName = "wifi_access_points_number_of_free5_gchannels")
    private Integer mNumberOfFree5GChannels;

    @DatabaseField(columnName = "wifi_access_points_wifi5_ghz_best_channel")
    private Integer mWifi5GHzBestChannel;

    @DatabaseField(columnName = "wifi_access_points_worst_interferer_margin")
    private Integer mWorstInterfererMargin;

    @DatabaseField(columnName = "wifi_access_points_aps24_ghz")
    private Integer mAPs24GHz;

    @DatabaseField(columnName = "wifi_access_points_aps5_ghz")
    private Integer mAPs5GHz;

    @DatabaseField(columnName = "wifi_access_points_sinrinterfering_aps")
    private Integer mSINRInterferingAPs;

    @DatabaseField(columnName = "wifi_access_points_rssiinterfering_aps")
    private Integer mRSSIInterferingAPs;

    @DatabaseField(columnName = "wifi_access_points_repeaters")
    private Integer mRepeaters;

    @DatabaseField(columnName = "wifi_access_points_24_ghz_repeaters")
    private Integer m24GHzRepeaters;

    @DatabaseField(columnName = "wifi_access_points_5_ghz_repeaters")
    private Integer m5GHzRepeaters;

    @DatabaseField(columnName = "wifi_access_points_best_repeater_margin")
    private Integer mBestRepeaterMargin;

    /**
     * Written by setNumberOfFree5GHzChannels; getNumberOfFree5GChannels reads the other
     * free-channel field, not this one.
     */
    @DatabaseField(columnName = "wifi_access_points_number_of_free5_ghz_channels")
    private Integer mNumberOfFree5GHzChannels;

    @DatabaseField(columnName = "wifi_access_points_number_of_free24_ghz_channels")
    private Integer mNumberOfFree24GHzChannels;

    @DatabaseField(columnName = "wifi_access_points_wifi24_ghz_best_channel")
    private Integer mWifi24GHzBestChannel;

    @DatabaseField(columnName = "wifi_access_points_wifi24_ghz_best_channel_margin")
    private Integer mWifi24GHzBestChannelMargin;

    /**
     * Has its own column, distinct from mBestConcurrentAccessPointSignalLevel; it has a setter but
     * no getter, so it leaves through the table, toString and the Parcel.
     */
    @DatabaseField(columnName = "wifi_access_points_wifi_best_concurrent_access_point_signal_level")
    private Integer mWifiBestConcurrentAccessPointSignalLevel;

    /**
     * Setter-only as well, and kept apart from mNumberOfConcurrentAccessPoints, which has only a
     * getter.
     */
    @DatabaseField(columnName = "wifi_access_points_wifi_concurrent_access_points")
    private Integer mWifiConcurrentAccessPoints;

    /**
     * ORMLite calls this no-arg constructor when it loads a row; every boxed reading starts null
     * and dual band starts false.
     */
    public WifiAccessPointsKpiPart() {
    }

    @Override
    public int getId() {
        return mId;
    }

    public Integer getNumberOfConcurrentAccessPoints() {
        return mNumberOfConcurrentAccessPoints;
    }

    public Integer getBestConcurrentAccessPointSignalLevel() {
        return mBestConcurrentAccessPointSignalLevel;
    }

    public Integer getWifi5GHzBestChannelMargin() {
        return mWifi5GHzBestChannelMargin;
    }

    public void setWifi5GHzBestChannelMargin(Integer value) {
        mWifi5GHzBestChannelMargin = value;
    }

    public boolean isDualBand() {
        return mDualBand;
    }

    public void setDualBand(boolean value) {
        mDualBand = value;
    }

    /**
     * Returns mNumberOfFree5GChannels, which no setter here writes; setNumberOfFree5GHzChannels
     * writes the separate field.
     */
    public Integer getNumberOfFree5GChannels() {
        return mNumberOfFree5GChannels;
    }

    public Integer getWifi5GHzBestChannel() {
        return mWifi5GHzBestChannel;
    }

    public void setWifi5GHzBestChannel(Integer value) {
        mWifi5GHzBestChannel = value;
    }

    public Integer getWorstInterfererMargin() {
        return mWorstInterfererMargin;
    }

    public void setWorstInterfererMargin(Integer value) {
        mWorstInterfererMargin = value;
    }

    public Integer getAPs24GHz() {
        return mAPs24GHz;
    }

    public void setAPs24GHz(Integer value) {
        mAPs24GHz = value;
    }

    public Integer getAPs5GHz() {
        return mAPs5GHz;
    }

    public void setAPs5GHz(Integer value) {
        mAPs5GHz = value;
    }

    public Integer getSINRInterferingAPs() {
        return mSINRInterferingAPs;
    }

    public void setSINRInterferingAPs(Integer value) {
        mSINRInterferingAPs = value;
    }

    public Integer getRSSIInterferingAPs() {
        return mRSSIInterferingAPs;
    }

    public void setRSSIInterferingAPs(Integer value) {
        mRSSIInterferingAPs = value;
    }

    public Integer getRepeaters() {
        return mRepeaters;
    }

    public void setRepeaters(Integer value) {
        mRepeaters = value;
    }

    public Integer get24GHzRepeaters() {
        return m24GHzRepeaters;
    }

    public void set24GHzRepeaters(Integer value) {
        m24GHzRepeaters = value;
    }

    public Integer get5GHzRepeaters() {
        return m5GHzRepeaters;
    }

    public void set5GHzRepeaters(Integer value) {
        m5GHzRepeaters = value;
    }

    public Integer getBestRepeaterMargin() {
        return mBestRepeaterMargin;
    }

    public void setBestRepeaterMargin(Integer value) {
        mBestRepeaterMargin = value;
    }

    /**
     * This setter and the ones that follow have no matching getters; their values reach consumers
     * only through the table, toString and the Parcel.
     */
    public void setNumberOfFree5GHzChannels(Integer value) {
        mNumberOfFree5GHzChannels = value;
    }

    public void setNumberOfFree24GHzChannels(Integer value) {
        mNumberOfFree24GHzChannels = value;
    }

    public void setWifi24GHzBestChannel(Integer value) {
        mWifi24GHzBestChannel = value;
    }

    public void setWifi24GHzBestChannelMargin(Integer value) {
        mWifi24GHzBestChannelMargin = value;
    }

    public void setWifiBestConcurrentAccessPointSignalLevel(Integer value) {
        mWifiBestConcurrentAccessPointSignalLevel = value;
    }

    public void setWifiConcurrentAccessPoints(Integer value) {
        mWifiConcurrentAccessPoints = value;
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
        // Joins 21 values with ';' and leaves out the id, so a part with nothing set still yields
        // 20 separators. The boolean sits fourth, and a new field must keep its place here and in
        // the Parcel code.
        return StringUtils2.toStringOrNull(mNumberOfConcurrentAccessPoints) + ";"
                + StringUtils2.toStringOrNull(mBestConcurrentAccessPointSignalLevel) + ";"
                + StringUtils2.toStringOrNull(mWifi5GHzBestChannelMargin) + ";"
                + StringUtils2.toStringOrNull(mDualBand) + ";"
                + StringUtils2.toStringOrNull(mNumberOfFree5GChannels) + ";"
                + StringUtils2.toStringOrNull(mWifi5GHzBestChannel) + ";"
                + StringUtils2.toStringOrNull(mWorstInterfererMargin) + ";"
                + StringUtils2.toStringOrNull(mAPs24GHz) + ";"
                + StringUtils2.toStringOrNull(mAPs5GHz) + ";"
                + StringUtils2.toStringOrNull(mSINRInterferingAPs) + ";"
                + StringUtils2.toStringOrNull(mRSSIInterferingAPs) + ";"
                + StringUtils2.toStringOrNull(mRepeaters) + ";"
                + StringUtils2.toStringOrNull(m24GHzRepeaters) + ";"
                + StringUtils2.toStringOrNull(m5GHzRepeaters) + ";"
                + StringUtils2.toStringOrNull(mBestRepeaterMargin) + ";"
                + StringUtils2.toStringOrNull(mNumberOfFree5GHzChannels) + ";"
                + StringUtils2.toStringOrNull(mNumberOfFree24GHzChannels) + ";"
                + StringUtils2.toStringOrNull(mWifi24GHzBestChannel) + ";"
                + StringUtils2.toStringOrNull(mWifi24GHzBestChannelMargin) + ";"
                + StringUtils2.toStringOrNull(mWifiBestConcurrentAccessPointSignalLevel) + ";"
                + StringUtils2.toStringOrNull(mWifiConcurrentAccessPoints);
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id goes first as a plain int, and every reading follows through writeValue in the
        // exact order the Parcel constructor reads them back.
        dest.writeInt(mId);
        dest.writeValue(mNumberOfConcurrentAccessPoints);
        dest.writeValue(mBestConcurrentAccessPointSignalLevel);
        dest.writeValue(mWifi5GHzBestChannelMargin);
        // writeValue boxes the boolean to a Boolean, so it is never written as null.
        dest.writeValue(mDualBand);
        dest.writeValue(mNumberOfFree5GChannels);
        dest.writeValue(mWifi5GHzBestChannel);
        dest.writeValue(mWorstInterfererMargin);
        dest.writeValue(mAPs24GHz);
        dest.writeValue(mAPs5GHz);
        dest.writeValue(mSINRInterferingAPs);
        dest.writeValue(mRSSIInterferingAPs);
        dest.writeValue(mRepeaters);
        dest.writeValue(m24GHzRepeaters);
        dest.writeValue(m5GHzRepeaters);
        dest.writeValue(mBestRepeaterMargin);
        dest.writeValue(mNumberOfFree5GHzChannels);
        dest.writeValue(mNumberOfFree24GHzChannels);
        dest.writeValue(mWifi24GHzBestChannel);
        dest.writeValue(mWifi24GHzBestChannelMargin);
        dest.writeValue(mWifiBestConcurrentAccessPointSignalLevel);
        dest.writeValue(mWifiConcurrentAccessPoints);
    }

    /**
     * Rebuilds a part from a Parcel in the same order writeToParcel used; a shifted read makes a
     * cast throw or lets two Integer fields swap quietly.
     */
    protected WifiAccessPointsKpiPart(Parcel in) {
        mId = in.readInt();
        mNumberOfConcurrentAccessPoints = (Integer) in.readValue(getClass().getClassLoader());
        mBestConcurrentAccessPointSignalLevel = (Integer) in.readValue(getClass().getClassLoader());
        mWifi5GHzBestChannelMargin = (Integer) in.readValue(getClass().getClassLoader());
        // Unboxes the Boolean that is read back; writeToParcel always writes a non-null Boolean at
        // this position, so the unboxing cannot meet null while both sides stay in step.
        mDualBand = (boolean) in.readValue(getClass().getClassLoader());
        mNumberOfFree5GChannels = (Integer) in.readValue(getClass().getClassLoader());
        mWifi5GHzBestChannel = (Integer) in.readValue(getClass().getClassLoader());
        mWorstInterfererMargin = (Integer) in.readValue(getClass().getClassLoader());
        mAPs24GHz = (Integer) in.readValue(getClass().getClassLoader());
        mAPs5GHz = (Integer) in.readValue(getClass().getClassLoader());
        mSINRInterferingAPs = (Integer) in.readValue(getClass().getClassLoader());
        mRSSIInterferingAPs = (Integer) in.readValue(getClass().getClassLoader());
        mRepeaters = (Integer) in.readValue(getClass().getClassLoader());
        m24GHzRepeaters = (Integer) in.readValue(getClass().getClassLoader());
        m5GHzRepeaters = (Integer) in.readValue(getClass().getClassLoader());
        mBestRepeaterMargin = (Integer) in.readValue(getClass().getClassLoader());
        mNumberOfFree5GHzChannels = (Integer) in.readValue(getClass().getClassLoader());
        mNumberOfFree24GHzChannels = (Integer) in.readValue(getClass().getClassLoader());
        mWifi24GHzBestChannel = (Integer) in.readValue(getClass().getClassLoader());
        mWifi24GHzBestChannelMargin = (Integer) in.readValue(getClass().getClassLoader());
        mWifiBestConcurrentAccessPointSignalLevel = (Integer) in.readValue(getClass().getClassLoader());
        mWifiConcurrentAccessPoints = (Integer) in.readValue(getClass().getClassLoader());
    }

    /**
     * Android finds this static field by name to rebuild parts from a Parcel; newArray only
     * allocates, and its slots start null.
     */
    public static final Parcelable.Creator<WifiAccessPointsKpiPart> CREATOR = new Parcelable.Creator<WifiAccessPointsKpiPart>() {
        @Override
        public WifiAccessPointsKpiPart createFromParcel(Parcel in) {
            return new WifiAccessPointsKpiPart(in);
        }

        @Override
        public WifiAccessPointsKpiPart[] newArray(int size) {
            return new WifiAccessPointsKpiPart[size];
        }
    };
}
