/*
 * Holds up to ten optional radio measurements for one KPI record, each null until set, and carries
 * them in three forms: ORMLite table rows, an Android Parcel, and the semicolon-separated line
 * that formatKpi returns. The CQI value has no database column, so a save-and-reload cycle loses
 * it, while the Parcel and the copy constructor keep it. reset clears the values but not the id.
 * writeToParcel and the private Parcel constructor must handle the same fields in the same order,
 * starting with the id.
 */
package com.v3d.equalcore.internal.kpi.part;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * Extended Radio KPI part
 * Radio KPI part, Extended part, contain all information needed for the tests and measurement.
 */
@SuppressWarnings({"WeakerAccess"})
@DatabaseTable(tableName = "new_radio_kpipart")
public class EQRadioKpiPartExtended extends KpiPart implements Parcelable {

    /**
     * Name of database's table
     */
    public static final String TABLE_NAME = "new_radio_kpipart";

    /**
     * Name of database's ID column on the table
     */
    public static final String FIELD_ID = "new_radio_part_id";

    private static final long serialVersionUID = 1;

    // ORMLite fills this in when the row is inserted. Until then it stays at the int default of 0.
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int mId;

    /**
     * PSC
     */
    @DatabaseField(columnName = "new_radio_psc")
    private Integer mPsc = null;

    /**
     * RNC
     */
    @DatabaseField(columnName = "new_radio_rnc")
    private Integer mRnc = null;

    /**
     * Served cell's signal
     */
    @DatabaseField(columnName = "new_radio_served_signal")
    private Float mServedSignal = null;

    /**
     * Served cell's quality
     */
    @DatabaseField(columnName = "new_radio_served_quality")
    private Float mServedQuality = null;

    /**
     * Access Point Name
     */
    @DatabaseField(columnName = "new_radio_apn")
    private String mApn = null;

    /**
     * Channel Quality Indication (not persisted)
     */
    private Integer mCqi = null;

    /**
     * Signal to noise ratio
     */
    @DatabaseField(columnName = "new_radio_snr")
    private Float mSnr = null;

    /**
     * Physical Cell Identity
     */
    @DatabaseField(columnName = "new_radio_pci")
    private Integer mPci = null;

    /**
     * EnodeB
     */
    @DatabaseField(columnName = "new_radio_enodeb")
    private Integer mEnodeB = null;

    /**
     * CellId for LTE networks (Cell Identity)
     */
    @DatabaseField(columnName = "new_radio_ltecid")
    private Integer mCI = null;

    // ORMLite needs this no-argument constructor to build instances when it reads rows back.
    public EQRadioKpiPartExtended(){}

    public Integer getPsc() {
        return mPsc;
    }

    public Integer getRnc() {
        return mRnc;
    }

    public Float getServedSignal() {
        return mServedSignal;
    }

    public Float getServedQuality() {
        return mServedQuality;
    }

    public String getApn() {
        return mApn;
    }

    public Integer getCqi() {
        return mCqi;
    }

    public Float getSnr() {
        return mSnr;
    }

    public Integer getPci() {
        return mPci;
    }

    public Integer getEnodeB() {
        return mEnodeB;
    }

    public Integer getCI() {
        return mCI;
    }

    public void setPsc(Integer psc) {
        this.mPsc = psc;
    }

    public void setRnc(Integer rnc) {
        this.mRnc = rnc;
    }

    public void setServedSignal(Float servedSignal) {
        this.mServedSignal = servedSignal;
    }

    public void setServedQuality(Float servedQuality) {
        this.mServedQuality = servedQuality;
    }

    public void setApn(String apn) {
        this.mApn = apn;
    }

    public void setCqi(Integer cqi) {
        this.mCqi = cqi;
    }

    public void setSnr(Float snr) {
        this.mSnr = snr;
    }

    public void setPci(Integer pci) {
        this.mPci = pci;
    }

    public void setEnodeB(Integer enodeB) {
        this.mEnodeB = enodeB;
    }

    public void setCI(Integer CI) {
        this.mCI = CI;
    }


    // These getters return the same fields as the plain getters, unchanged. The @Nullable mark
    // states that null means the value was never set, so callers must check for it before
    // unboxing.
    @Nullable
    public Integer getProtoPsc() {
        return mPsc;
    }

    @Nullable
    public Integer getProtoRnc() {
        return mRnc;
    }

    @Nullable
    public Float getProtoServedSignal() {
        return mServedSignal;
    }

    @Nullable
    public Float getProtoServedQuality() {
        return mServedQuality;
    }

    @Nullable
    public String getProtoApn() {
        return mApn;
    }

    @Nullable
    public Integer getProtoCqi() {
        return mCqi;
    }

    @Nullable
    public Float getProtoSnr() {
        return mSnr;
    }

    @Nullable
    public Integer getProtoPci() {
        return mPci;
    }

    @Nullable
    public Integer getProtoEnodeB() {
        return mEnodeB;
    }

    @Nullable
    public Integer getProtoCI() {
        return mCI;
    }

    // The KPI output is exactly toString, so any change to the field order or the separator there
    // also changes what formatKpi produces.
    @Override
    public String formatKpi() {
        return toString();
    }

    // The line always has ten positions and nine semicolons, even when every field is null. For
    // example, setting only PSC to 12 gives "12" followed by nine separators and whatever
    // toStringOrNull writes for each null.
    @Override
    public String toString() {
        // One line of ten values separated by semicolons, in field declaration order. Anything
        // that reads formatKpi() depends on this order.
        return
                StringUtils2.toStringOrNull(getPsc()) + ";"
                        + StringUtils2.toStringOrNull(getRnc()) + ";"
                        + StringUtils2.toStringOrNull(getServedSignal()) + ";"
                        + StringUtils2.toStringOrNull(getServedQuality()) + ";"
                        + StringUtils2.toStringOrNull(mApn) + ";"
                        + StringUtils2.toStringOrNull(getCqi()) + ";"
                        + StringUtils2.toStringOrNull(getSnr()) + ";"
                        + StringUtils2.toStringOrNull(getPci()) + ";"
                        + StringUtils2.toStringOrNull(getEnodeB()) + ";"
                        + StringUtils2.toStringOrNull(getCI());
    }

    // All ten values go back to null, but mId is kept, so the object still points at the same
    // database row.
    public void reset(){
        this.mPsc = null;
        this.mRnc = null;
        this.mServedQuality = null;
        this.mServedSignal = null;
        this.mCqi = null;
        this.mApn = null;
        this.mSnr = null;
        this.mPci = null;
        this.mEnodeB = null;
        this.mCI = null;
    }

    /*
     * Parcelable
     */

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // The id goes first, ahead of the values. The constructor that takes a Parcel reads it
        // back first as well.
        dest.writeInt(mId);
        // writeValue records a type tag with each value, so a null Integer or Float survives the
        // trip and comes back as null.
        dest.writeValue(this.mPsc);
        dest.writeValue(this.mRnc);
        dest.writeValue(this.mServedSignal);
        dest.writeValue(this.mServedQuality);
        // The APN is a String, so it uses writeString, and the read side must use readString at
        // the same position.
        dest.writeString(this.mApn);
        dest.writeValue(this.mCqi);
        dest.writeValue(this.mSnr);
        dest.writeValue(this.mPci);
        dest.writeValue(this.mEnodeB);
        dest.writeValue(this.mCI);
    }

    /*
     * Copy constructor (the id is not copied)
     */
    public EQRadioKpiPartExtended(EQRadioKpiPartExtended parcel){
        // mId is not copied and stays 0, so the copy is not tied to the source object's database
        // row.
        this.mPsc = parcel.mPsc;
        this.mRnc = parcel.mRnc;
        this.mServedSignal = parcel.mServedSignal;
        this.mServedQuality = parcel.mServedQuality;
        this.mApn = parcel.mApn;
        this.mCqi = parcel.mCqi;
        this.mSnr = parcel.mSnr;
        this.mPci = parcel.mPci;
        this.mEnodeB = parcel.mEnodeB;
        this.mCI = parcel.mCI;

    }

    /** This field is used internally by the Android framework to create the object when the class is being un-parceled. */
    public static final Parcelable.Creator<EQRadioKpiPartExtended> CREATOR = new Parcelable.Creator<EQRadioKpiPartExtended>() {
        // Hands the Parcel to the private constructor, which rebuilds every field, including the
        // id.
        @Override
        public EQRadioKpiPartExtended createFromParcel(Parcel parcel) {
            return new EQRadioKpiPartExtended(parcel);
        }

        @Override
        public EQRadioKpiPartExtended[] newArray(int size) {
            // The array comes back filled with nulls, and the framework fills in its elements.
            return new EQRadioKpiPartExtended[size];
        }
    };

    /** Private Constructor used by Parcelable */
    private EQRadioKpiPartExtended(Parcel dest){
        // Each read must match the write at the same position in writeToParcel. If one field is
        // added or moved on only one side, the following values land in the wrong fields or fail
        // their casts.
        this.mId = dest.readInt();
        // readValue returns whatever writeValue stored at this position, either a boxed Integer or
        // null, so the cast holds as long as the order matches.
        this.mPsc = (Integer)dest.readValue(Integer.class.getClassLoader());
        this.mRnc = (Integer)dest.readValue(Integer.class.getClassLoader());
        this.mServedSignal = (Float) dest.readValue(Float.class.getClassLoader());
        this.mServedQuality = (Float) dest.readValue(Float.class.getClassLoader());
        this.mApn = dest.readString();
        this.mCqi = (Integer)dest.readValue(Integer.class.getClassLoader());
        this.mSnr = (Float) dest.readValue(Float.class.getClassLoader());
        this.mPci = (Integer)dest.readValue(Integer.class.getClassLoader());
        this.mEnodeB = (Integer)dest.readValue(Integer.class.getClassLoader());
        this.mCI = (Integer)dest.readValue(Integer.class.getClassLoader());
    }

    /**
     * Gets the Id of the KpiPart
     * @return this Id
     */
    @Override
    public int getId() {
        // This is 0 for a part that was never inserted, and also for one built with the copy
        // constructor.
        return mId;
    }

}
