/*
 * Describes the WiFi connection at one moment: status, private IP, signal, SSID and BSSID, band,
 * frequency, channel, provider and related measures. It serves both as an ORMLite row in
 * wifi_kpipart and as an Android Parcelable. ORMLite persists only the annotated fields.
 * writeToParcel and the Parcel constructor copy every field, including the id and the unpersisted
 * private IP, in one fixed order. formatKpi gives the values as a semicolon-separated line. The
 * getProto* methods read fields that otherwise have only setters, and isUnderCoverage derives the
 * connection state from the status.
 */
package com.v3d.equalcore.internal.kpi.part;

import android.os.Parcel;
import android.os.Parcelable;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.external.manager.result.data.common.EQWiFi;
import com.v3d.equalcore.external.manager.result.enums.EQWiFiStatus;
import com.v3d.equalcore.external.manager.result.enums.WiFiBand;
import com.v3d.equalcore.internal.utils.StringUtils2;
import java.net.InetAddress;

/**
 * KPI part stored in the "wifi_kpipart" table.
 */
@DatabaseTable(tableName = EQWiFiKpiPart.TABLE_NAME)
public class EQWiFiKpiPart extends KpiPart implements EQWiFi {

    public static final String TABLE_NAME = "wifi_kpipart";

    public static final String FIELD_ID = "wifi_part_id";

    private static final long serialVersionUID = 1;

    /**
     * ORMLite assigns this on insert, and it is 0 before that. Unlike toString, the Parcel copy
     * carries it, so an unparcelled part keeps its row id.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int mId;

    @DatabaseField(columnName = "wifi_status")
    private EQWiFiStatus mStatus;

    private InetAddress mPrivateIp;

    /**
     * Primitive, so it is false by default and never null. The unboxing cast in the Parcel
     * constructor depends on this.
     */
    @DatabaseField(columnName = "wifi_5_gcompatible")
    private boolean m5GCompatible;

    @DatabaseField(columnName = "wifi_rssi")
    private Integer mRssi;

    @DatabaseField(columnName = "wifi_timestamp")
    private Long mTimestamp;

    @DatabaseField(columnName = "wifi_ssid")
    private String mSsid;

    @DatabaseField(columnName = "wifi_speed")
    private Integer mSpeed;

    @DatabaseField(columnName = "wifi_band")
    private WiFiBand mBand;

    @DatabaseField(columnName = "wifi_internet_service_provider")
    private String mInternetServiceProvider;

    @DatabaseField(columnName = "wifi_bssid")
    private String mBssid;

    @DatabaseField(columnName = "wifi_frequency")
    private Integer mFrequency;

    /**
     * This and mBandwidth further down are separate columns, wifi_band_width and wifi_bandwidth.
     * setBandWidth and getProtoBandwidth use only this one.
     */
    @DatabaseField(columnName = "wifi_band_width")
    private Integer mBandWidth;

    @DatabaseField(columnName = "wifi_distance")
    private Integer mDistance;

    @DatabaseField(columnName = "wifi_channel")
    private Integer mChannel;

    @DatabaseField(columnName = "wifi_connected_devices")
    private Integer mConnectedDevices;

    @DatabaseField(columnName = "wifi_spectral_occupancy")
    private Double mSpectralOccupancy;

    /**
     * No setter exists here. It gets a value only from a loaded row or a Parcel, and only
     * getProtoType returns it.
     */
    @DatabaseField(columnName = "wifi_type")
    private Integer mType;

    /**
     * Has no setter or getter. It is filled only from the table or a Parcel and read only by
     * toString and writeToParcel.
     */
    @DatabaseField(columnName = "wifi_bandwidth")
    private Integer mBandwidth;

    public EQWiFiKpiPart() {
    }

    @Override
    public int getId() {
        return mId;
    }

    public EQWiFiStatus getStatus() {
        return mStatus;
    }

    public void setStatus(EQWiFiStatus value) {
        mStatus = value;
    }

    public InetAddress getPrivateIp() {
        return mPrivateIp;
    }

    public void setPrivateIp(InetAddress value) {
        mPrivateIp = value;
    }

    public boolean is5GCompatible() {
        return m5GCompatible;
    }

    public void set5GCompatible(boolean value) {
        m5GCompatible = value;
    }

    public Integer getRssi() {
        return mRssi;
    }

    public void setRssi(Integer value) {
        mRssi = value;
    }

    /**
     * mTimestamp has no setter, so this returns null unless the part was loaded from a row or
     * unparcelled.
     */
    public Long getTimestamp() {
        return mTimestamp;
    }

    public String getSsid() {
        return mSsid;
    }

    public void setSsid(String value) {
        mSsid = value;
    }

    public void setSpeed(Integer value) {
        mSpeed = value;
    }

    public void setBand(WiFiBand value) {
        mBand = value;
    }

    public void setInternetServiceProvider(String value) {
        mInternetServiceProvider = value;
    }

    public String getBssid() {
        return mBssid;
    }

    public void setBssid(String value) {
        mBssid = value;
    }

    public void setFrequency(Integer value) {
        mFrequency = value;
    }

    public void setBandWidth(Integer value) {
        mBandWidth = value;
    }

    public void setDistance(Integer value) {
        mDistance = value;
    }

    public void setChannel(Integer value) {
        mChannel = value;
    }

    public void setConnectedDevices(Integer value) {
        mConnectedDevices = value;
    }

    public void setSpectralOccupancy(Double value) {
        mSpectralOccupancy = value;
    }

    /**
     * The getProto* methods return fields as stored, with no defaults, so any of them may return
     * null. getProtoBandwidth reads mBandWidth, not mBandwidth.
     */
    public Integer getProtoType() {
        return mType;
    }

    public String getProtoSsid() {
        return mSsid;
    }

    public String getProtoBssid() {
        return mBssid;
    }

    public Integer getProtoSpeed() {
        return mSpeed;
    }

    public Integer getProtoRssi() {
        return mRssi;
    }

    public EQWiFiStatus getProtoStatus() {
        return mStatus;
    }

    public Integer getProtoBandwidth() {
        return mBandWidth;
    }

    public Integer getProtoFrequency() {
        return mFrequency;
    }

    public Integer getProtoDistance() {
        return mDistance;
    }

    public Integer getProtoChannel() {
        return mChannel;
    }

    public String getProtoInternetServiceProvider() {
        return mInternetServiceProvider;
    }

    /**
     * Delegates to toString, so the KPI line and the debug text are always the same string.
     */
    @Override
    public String formatKpi() {
        return toString();
    }

    /**
     * Joins 18 values with ';', which gives 17 separators, and leaves out mId. The unpersisted
     * private IP is included, and mType and mBandwidth come last. A reader that splits by position
     * depends on this order.
     */
    @Override
    public String toString() {
        return StringUtils2.toStringOrNull(mStatus) + ";"
                + StringUtils2.toStringOrNull(mPrivateIp) + ";"
                + StringUtils2.toStringOrNull(m5GCompatible) + ";"
                + StringUtils2.toStringOrNull(mRssi) + ";"
                + StringUtils2.toStringOrNull(mTimestamp) + ";"
                + StringUtils2.toStringOrNull(mSsid) + ";"
                + StringUtils2.toStringOrNull(mSpeed) + ";"
                + StringUtils2.toStringOrNull(mBand) + ";"
                + StringUtils2.toStringOrNull(mInternetServiceProvider) + ";"
                + StringUtils2.toStringOrNull(mBssid) + ";"
                + StringUtils2.toStringOrNull(mFrequency) + ";"
                + StringUtils2.toStringOrNull(mBandWidth) + ";"
                + StringUtils2.toStringOrNull(mDistance) + ";"
                + StringUtils2.toStringOrNull(mChannel) + ";"
                + StringUtils2.toStringOrNull(mConnectedDevices) + ";"
                + StringUtils2.toStringOrNull(mSpectralOccupancy) + ";"
                + StringUtils2.toStringOrNull(mType) + ";"
                + StringUtils2.toStringOrNull(mBandwidth);
    }

    /**
     * Returns 0 because none of the parcelled values is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the id with writeInt and every other field with writeValue. writeValue records a type
     * tag, so nulls and boxed numbers survive the round trip. A Parcel is read back in sequence,
     * so this order must match the reads in the Parcel constructor exactly. One swapped pair would
     * hand a value to the wrong cast.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeValue(mStatus);
        dest.writeValue(mPrivateIp);
        // Autoboxed to Boolean on the way out, so the value written is never null.
        dest.writeValue(m5GCompatible);
        dest.writeValue(mRssi);
        dest.writeValue(mTimestamp);
        dest.writeValue(mSsid);
        dest.writeValue(mSpeed);
        dest.writeValue(mBand);
        dest.writeValue(mInternetServiceProvider);
        dest.writeValue(mBssid);
        dest.writeValue(mFrequency);
        dest.writeValue(mBandWidth);
        dest.writeValue(mDistance);
        dest.writeValue(mChannel);
        dest.writeValue(mConnectedDevices);
        dest.writeValue(mSpectralOccupancy);
        dest.writeValue(mType);
        dest.writeValue(mBandwidth);
    }

    /**
     * Reads the values in the same order writeToParcel wrote them. It passes this class's loader
     * so readValue can resolve the classes of the stored objects. Any mismatch between the write
     * and read order surfaces as a ClassCastException on one of these casts.
     */
    protected EQWiFiKpiPart(Parcel in) {
        mId = in.readInt();
        mStatus = (EQWiFiStatus) in.readValue(getClass().getClassLoader());
        mPrivateIp = (InetAddress) in.readValue(getClass().getClassLoader());
        // Unboxes the Boolean written for m5GCompatible. That value came from a primitive, so it
        // cannot be null here.
        m5GCompatible = (boolean) in.readValue(getClass().getClassLoader());
        mRssi = (Integer) in.readValue(getClass().getClassLoader());
        mTimestamp = (Long) in.readValue(getClass().getClassLoader());
        mSsid = (String) in.readValue(getClass().getClassLoader());
        mSpeed = (Integer) in.readValue(getClass().getClassLoader());
        mBand = (WiFiBand) in.readValue(getClass().getClassLoader());
        mInternetServiceProvider = (String) in.readValue(getClass().getClassLoader());
        mBssid = (String) in.readValue(getClass().getClassLoader());
        mFrequency = (Integer) in.readValue(getClass().getClassLoader());
        mBandWidth = (Integer) in.readValue(getClass().getClassLoader());
        mDistance = (Integer) in.readValue(getClass().getClassLoader());
        mChannel = (Integer) in.readValue(getClass().getClassLoader());
        mConnectedDevices = (Integer) in.readValue(getClass().getClassLoader());
        mSpectralOccupancy = (Double) in.readValue(getClass().getClassLoader());
        mType = (Integer) in.readValue(getClass().getClassLoader());
        mBandwidth = (Integer) in.readValue(getClass().getClassLoader());
    }

    /**
     * Android finds this field by name to rebuild instances from a Parcel, so it must stay public,
     * static and named CREATOR.
     */
    public static final Parcelable.Creator<EQWiFiKpiPart> CREATOR = new Parcelable.Creator<EQWiFiKpiPart>() {
        @Override
        public EQWiFiKpiPart createFromParcel(Parcel in) {
            return new EQWiFiKpiPart(in);
        }

        @Override
        public EQWiFiKpiPart[] newArray(int size) {
            return new EQWiFiKpiPart[size];
        }
    };

    /**
     * @return true when the device is connected to the WiFi network
     */
    public boolean isUnderCoverage() {
        // Compares the enum by identity, so a null status returns false instead of throwing. Every
        // status other than CONNECTED also returns false.
        return mStatus == EQWiFiStatus.CONNECTED;
    }
}
