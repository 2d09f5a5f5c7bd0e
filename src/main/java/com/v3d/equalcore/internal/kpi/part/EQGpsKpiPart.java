/*
 * Holds one location reading (coordinates, status, address fields, speed, time, altitude,
 * accuracies, provider, confidence and detail code) as an ORMLite row, an Android Parcelable and
 * an EQLocation. The public getters replace a missing latitude, longitude or speed with 0 and a
 * missing accuracy with NaN. The getProto methods return the raw nullable values, and isValid
 * tells whether both coordinates are present. writeToParcel and the Parcel constructor move the id
 * plus the same fifteen values in the same order, and the copy constructor duplicates every
 * instance field except the id.
 */
package com.v3d.equalcore.internal.kpi.part;

import android.os.Parcel;
import android.os.Parcelable;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.external.manager.result.data.common.EQLocation;
import com.v3d.equalcore.external.manager.result.enums.EQLocationStatus;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI part stored in the "gps_kpipart" table.
 */
@DatabaseTable(tableName = EQGpsKpiPart.TABLE_NAME)
public class EQGpsKpiPart extends KpiPart implements EQLocation {

    public static final String TABLE_NAME = "gps_kpipart";

    public static final String FIELD_ID = "gps_part_id";

    private static final long serialVersionUID = 1;

    /**
     * ORMLite assigns this generated key on insert; it is 0 for a part never saved.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int mId;

    @DatabaseField(columnName = "gps_latitude")
    private Double mLatitude;

    @DatabaseField(columnName = "gps_longitude")
    private Double mLongitude;

    @DatabaseField(columnName = "gps_status")
    private EQLocationStatus mStatus;

    @DatabaseField(columnName = "gps_address")
    private String mAddress;

    @DatabaseField(columnName = "gps_city")
    private String mCity;

    @DatabaseField(columnName = "gps_country_code")
    private String mCountryCode;

    @DatabaseField(columnName = "gps_zip_code")
    private String mZipCode;

    @DatabaseField(columnName = "gps_speed")
    private Float mSpeed;

    @DatabaseField(columnName = "gps_time")
    private Long mTime;

    @DatabaseField(columnName = "gps_altitude")
    private Double mAltitude;

    @DatabaseField(columnName = "gps_accuracy")
    private Double mAccuracy;

    @DatabaseField(columnName = "gps_altitude_accuracy")
    private Double mAltitudeAccuracy;

    @DatabaseField(columnName = "gps_provider")
    private String mProvider;

    @DatabaseField(columnName = "gps_location_confidence")
    private Float mLocationConfidence;

    @DatabaseField(columnName = "gps_detailed_location")
    private Integer mDetailedLocation;

    public EQGpsKpiPart() {
    }

    @Override
    public int getId() {
        return mId;
    }

    public Double getLatitude() {
        // A missing latitude reads as 0.0, which looks the same as a real position on the equator.
        // Use isValid or getProtoLatitude to tell the two apart.
        return mLatitude != null ? mLatitude : 0d;
    }

    public void setLatitude(Double value) {
        mLatitude = value;
    }

    public Double getLongitude() {
        return mLongitude != null ? mLongitude : 0d;
    }

    public void setLongitude(Double value) {
        mLongitude = value;
    }

    public EQLocationStatus getStatus() {
        return mStatus;
    }

    public void setStatus(EQLocationStatus value) {
        mStatus = value;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String value) {
        mAddress = value;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String value) {
        mCity = value;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public void setCountryCode(String value) {
        mCountryCode = value;
    }

    public String getZipCode() {
        return mZipCode;
    }

    public void setZipCode(String value) {
        mZipCode = value;
    }

    public Float getSpeed() {
        // A null speed is reported as 0f.
        return mSpeed != null ? mSpeed : 0f;
    }

    public void setSpeed(Float value) {
        mSpeed = value;
    }

    /**
     * Time has no default, so this may return null.
     */
    public Long getTime() {
        return mTime;
    }

    public void setTime(Long value) {
        mTime = value;
    }

    public Double getAltitude() {
        return mAltitude;
    }

    public void setAltitude(Double value) {
        mAltitude = value;
    }

    public double getAccuracy() {
        // Returns a primitive double, so a missing accuracy becomes NaN rather than 0. Every
        // comparison with NaN is false, so a test such as accuracy < 50 fails when the accuracy is
        // unknown.
        return mAccuracy != null ? mAccuracy : Double.NaN;
    }

    public void setAccuracy(Double value) {
        mAccuracy = value;
    }

    public void setAltitudeAccuracy(Double value) {
        mAltitudeAccuracy = value;
    }

    public void setProvider(String value) {
        mProvider = value;
    }

    public void setLocationConfidence(Float value) {
        mLocationConfidence = value;
    }

    public void setDetailedLocation(Integer value) {
        mDetailedLocation = value;
    }

    /**
     * Unlike getLatitude, this returns the stored value untouched, so null means no latitude was
     * recorded.
     */
    public Double getProtoLatitude() {
        return mLatitude;
    }

    public Double getProtoLongitude() {
        return mLongitude;
    }

    public Double getProtoAccuracy() {
        return mAccuracy;
    }

    public Long getProtoTime() {
        return mTime;
    }

    @Override
    public String formatKpi() {
        return toString();
    }

    @Override
    public String toString() {
        // Fifteen values in field order with fourteen separators. The raw fields are used, so null
        // coordinates are not printed as 0.
        return StringUtils2.toStringOrNull(mLatitude) + ";"
                + StringUtils2.toStringOrNull(mLongitude) + ";"
                + StringUtils2.toStringOrNull(mStatus) + ";"
                + StringUtils2.toStringOrNull(mAddress) + ";"
                + StringUtils2.toStringOrNull(mCity) + ";"
                + StringUtils2.toStringOrNull(mCountryCode) + ";"
                + StringUtils2.toStringOrNull(mZipCode) + ";"
                + StringUtils2.toStringOrNull(mSpeed) + ";"
                + StringUtils2.toStringOrNull(mTime) + ";"
                + StringUtils2.toStringOrNull(mAltitude) + ";"
                + StringUtils2.toStringOrNull(mAccuracy) + ";"
                + StringUtils2.toStringOrNull(mAltitudeAccuracy) + ";"
                + StringUtils2.toStringOrNull(mProvider) + ";"
                + StringUtils2.toStringOrNull(mLocationConfidence) + ";"
                + StringUtils2.toStringOrNull(mDetailedLocation);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is written with writeInt and everything else with writeValue, which records a
        // type tag for each value so that nulls and the enum status survive the round trip.
        dest.writeInt(mId);
        dest.writeValue(mLatitude);
        dest.writeValue(mLongitude);
        dest.writeValue(mStatus);
        dest.writeValue(mAddress);
        dest.writeValue(mCity);
        dest.writeValue(mCountryCode);
        dest.writeValue(mZipCode);
        dest.writeValue(mSpeed);
        dest.writeValue(mTime);
        dest.writeValue(mAltitude);
        dest.writeValue(mAccuracy);
        dest.writeValue(mAltitudeAccuracy);
        dest.writeValue(mProvider);
        dest.writeValue(mLocationConfidence);
        dest.writeValue(mDetailedLocation);
    }

    protected EQGpsKpiPart(Parcel in) {
        // Must read in exactly the order the values were written. A mismatch casts a value to the
        // wrong type and throws ClassCastException.
        mId = in.readInt();
        mLatitude = (Double) in.readValue(getClass().getClassLoader());
        mLongitude = (Double) in.readValue(getClass().getClassLoader());
        mStatus = (EQLocationStatus) in.readValue(getClass().getClassLoader());
        mAddress = (String) in.readValue(getClass().getClassLoader());
        mCity = (String) in.readValue(getClass().getClassLoader());
        mCountryCode = (String) in.readValue(getClass().getClassLoader());
        mZipCode = (String) in.readValue(getClass().getClassLoader());
        mSpeed = (Float) in.readValue(getClass().getClassLoader());
        mTime = (Long) in.readValue(getClass().getClassLoader());
        mAltitude = (Double) in.readValue(getClass().getClassLoader());
        mAccuracy = (Double) in.readValue(getClass().getClassLoader());
        mAltitudeAccuracy = (Double) in.readValue(getClass().getClassLoader());
        mProvider = (String) in.readValue(getClass().getClassLoader());
        mLocationConfidence = (Float) in.readValue(getClass().getClassLoader());
        mDetailedLocation = (Integer) in.readValue(getClass().getClassLoader());
    }

    public static final Parcelable.Creator<EQGpsKpiPart> CREATOR = new Parcelable.Creator<EQGpsKpiPart>() {
        @Override
        public EQGpsKpiPart createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which reads the id first.
            return new EQGpsKpiPart(in);
        }

        @Override
        public EQGpsKpiPart[] newArray(int size) {
            return new EQGpsKpiPart[size];
        }
    };

    public EQGpsKpiPart(EQLocationStatus status) {
        // Only the status is set; both coordinates stay null, so isValid returns false for such a
        // part.
        mStatus = status;
    }

    /**
     * Copy constructor (the id is not copied)
     */
    public EQGpsKpiPart(EQGpsKpiPart other) {
        // getDeclaredFields lists only the fields declared in this class, so fields inherited from
        // KpiPart are not copied. Static fields such as CREATOR are skipped.
        for (java.lang.reflect.Field field : EQGpsKpiPart.class.getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) || field.getName().equals("mId")) {
                continue;
            }
            try {
                // Copies each value reference as it is. The boxed numbers, strings and enum are
                // immutable, so the copy shares nothing that can change.
                field.set(this, field.get(other));
            } catch (IllegalAccessException e) {
                // Rethrown as an unchecked exception so the constructor needs no throws clause.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * @return true when the part holds a position
     */
    public boolean isValid() {
        // Both coordinates must be set. With latitude 48.8 and longitude null this returns false,
        // even though getLatitude returns 48.8.
        return mLatitude != null && mLongitude != null;
    }
}
