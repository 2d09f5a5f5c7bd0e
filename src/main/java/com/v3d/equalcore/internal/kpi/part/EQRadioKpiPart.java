/*
 * Describes the serving cell and network registration at one instant. It is kept as an ORMLite row
 * with a foreign extended row, passed between components as a Parcelable, and read through
 * EQRadio. Two read paths coexist: EQRadio-style getters turn absent numbers into 0 through orZero
 * and round, while the getProto getters return raw nullable values so encoders can tell not
 * reported from zero. Technology-derived values fall back to UNKNOWN or null when the technology
 * is missing. clone copies the extended part so two instances never share it, and writeToParcel
 * must match the Parcel constructor field by field.
 */
package com.v3d.equalcore.internal.kpi.part;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.external.manager.result.data.common.EQRadio;
import com.v3d.equalcore.external.manager.result.enums.EQDataStatus;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkDetailedGeneration;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkStatus;
import com.v3d.equalcore.external.manager.result.enums.EQRadioBearer;
import com.v3d.equalcore.internal.kpi.enums.EQNetworkType;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * Radio KPI part: the serving cell and the state of the mobile network. The values of the cell
 * that only some technologies report are kept in the extended part.
 */
@DatabaseTable(tableName = EQRadioKpiPart.TABLE_NAME)
public class EQRadioKpiPart extends KpiPart implements EQRadio, Cloneable {

    /**
     * The table and column names bind this class to rows already stored, so renaming one detaches
     * existing data.
     */
    public static final String TABLE_NAME = "radio_kpipart";

    public static final String FIELD_ID = "radio_part_id";

    private static final long serialVersionUID = 1;

    /**
     * ORMLite assigns this on insert, and it stays 0 until then. It is also written to and read
     * from parcels, so a parcelled copy keeps the database identity.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int mId;

    /** Time of the measure in milliseconds */
    @DatabaseField(columnName = "radio_timestamp")
    private Long mTimestamp;

    /**
     * Defaults to UNKNOWN, but the setter and a parcel can make it null, which is why every
     * technology-derived getter checks for null first.
     */
    @DatabaseField(columnName = "radio_technology")
    private EQNetworkType mTechnology = EQNetworkType.UNKNOWN;

    @DatabaseField(columnName = "radio_radio_bearer")
    private EQRadioBearer mRadioBearer;

    /** Network type as TelephonyManager gives it */
    @DatabaseField(columnName = "radio_telephony_network")
    private Integer mTelephonyNetworkType;

    /**
     * The UNKNOWN default is one of the statuses isUnderCoverage treats as not covered.
     */
    @DatabaseField(columnName = "radio_net_state")
    private EQNetworkStatus mNetState = EQNetworkStatus.UNKNOWN;

    @DatabaseField(columnName = "radio_data_state")
    private EQDataStatus mDataState = EQDataStatus.UNKNOWN;

    @DatabaseField(columnName = "radio_mcc")
    private Integer mMcc;

    @DatabaseField(columnName = "radio_mnc")
    private Integer mMnc;

    @DatabaseField(columnName = "radio_cid")
    private Integer mCid;

    @DatabaseField(columnName = "radio_lac")
    private Integer mLac;

    @DatabaseField(columnName = "radio_tac")
    private Integer mTac;

    @DatabaseField(columnName = "radio_rssi_dbm")
    private Integer mRssiDbm;

    @DatabaseField(columnName = "radio_band")
    private Integer mBand;

    @DatabaseField(columnName = "radio_band_label")
    private String mBandLabel;

    @DatabaseField(columnName = "radio_operator_name")
    private String mRadioOperatorName;

    @DatabaseField(columnName = "radio_lte_band_width")
    private Integer mLteBandWidth;

    @DatabaseField(columnName = "radio_distance_from_cell")
    private Integer mDistanceFromCell;

    @DatabaseField(columnName = "radio_earfcn")
    private Integer mEarfcn;

    @DatabaseField(columnName = "radio_timing_advance")
    private Float mTimingAdvance;

    /** Which API the values come from */
    @DatabaseField(columnName = "radio_source")
    private Integer mSource;

    /**
     * The three NR SS values are the only 5G values that get columns and are written to parcels.
     */
    @DatabaseField(columnName = "radio_nr_ss_rsrp")
    private Integer mNrSsRsrp;

    @DatabaseField(columnName = "radio_nr_ss_rsrq")
    private Integer mNrSsRsrq;

    @DatabaseField(columnName = "radio_nr_ss_sinr")
    private Integer mNrSsSinr;

    /** 5G cell values filled by the radio mapper; not stored. */
    private Integer mNrState;
    /**
     * Like mNrState, these fields are absent from both writeToParcel and the Parcel constructor,
     * so a copy rebuilt from a parcel reads them all as null.
     */
    private Long mNrCi;
    private Integer mNrTac;
    private Integer mNrCsiRsrp;
    private Integer mNrCsiRsrq;
    private Integer mNrCsiSinr;
    private Integer mNrPci;
    private Integer mNrArfcn;

    /**
     * foreignAutoCreate makes ORMLite insert the extended row when this part is created with an
     * unsaved one, and foreignAutoRefresh reloads it on query. The field starts as an empty
     * instance, but the setter or a parcel can leave it null, hence the null checks in every
     * extended getter.
     */
    @DatabaseField(columnName = "radio_extended", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQRadioKpiPartExtended mRadioKpiPartExtended = new EQRadioKpiPartExtended();

    public EQRadioKpiPart() {
    }

    @Override
    public int getId() {
        return mId;
    }

    public Long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(Long timestamp) {
        mTimestamp = timestamp;
    }

    public EQNetworkType getTechnology() {
        return mTechnology;
    }

    public void setTechnology(EQNetworkType technology) {
        mTechnology = technology;
    }

    /**
     * @return the generation of the technology, UNKNOWN when the technology is not known
     */
    @NonNull
    @Override
    public EQNetworkGeneration getNetworkTechnology() {
        // A null technology yields UNKNOWN here instead of throwing a NullPointerException;
        // otherwise the generation comes from the enum constant itself.
        return mTechnology != null ? mTechnology.getGeneration() : EQNetworkGeneration.UNKNOWN;
    }

    public EQRadioBearer getRadioBearer() {
        return mRadioBearer;
    }

    public void setRadioBearer(EQRadioBearer radioBearer) {
        mRadioBearer = radioBearer;
    }

    public Integer getTelephonyNetworkType() {
        return mTelephonyNetworkType;
    }

    public void setTelephonyNetworkType(Integer telephonyNetworkType) {
        mTelephonyNetworkType = telephonyNetworkType;
    }

    public EQNetworkStatus getNetState() {
        return mNetState;
    }

    public void setNetState(EQNetworkStatus netState) {
        mNetState = netState;
    }

    /**
     * Returns the same field as getNetState, exposed under the EQRadio name.
     */
    @Override
    public EQNetworkStatus getNetworkStatus() {
        return mNetState;
    }

    public EQDataStatus getDataState() {
        return mDataState;
    }

    public void setDataState(EQDataStatus dataState) {
        mDataState = dataState;
    }

    @Override
    public EQDataStatus getDataStatus() {
        return mDataState;
    }

    /**
     * @return true when the device is registered on a network, home or roaming
     */
    public boolean isUnderCoverage() {
        // Only these four statuses count; UNKNOWN, null or any other status returns false.
        return mNetState == EQNetworkStatus.HOME_NETWORK || mNetState == EQNetworkStatus.ROAMING
                || mNetState == EQNetworkStatus.ROAMING_NATIONAL || mNetState == EQNetworkStatus.ROAMING_INTERNATIONAL;
    }

    public Integer getMcc() {
        return mMcc;
    }

    public void setMcc(Integer mcc) {
        mMcc = mcc;
    }

    public Integer getMnc() {
        return mMnc;
    }

    public void setMnc(Integer mnc) {
        mMnc = mnc;
    }

    public Integer getCid() {
        return mCid;
    }

    public void setCid(Integer cid) {
        mCid = cid;
    }

    @Override
    public Integer getCellId() {
        // A missing cell id gives 0 here, while getCid and getProtoCid return null for the same
        // state.
        return orZero(mCid);
    }

    public Integer getLac() {
        // Unlike getMcc or getCid, this getter applies orZero, so it never returns null;
        // getProtoLac is the nullable read of the same field.
        return orZero(mLac);
    }

    public void setLac(Integer lac) {
        mLac = lac;
    }

    @Override
    public Integer getTac() {
        // Null becomes 0. mTac has no raw getter, so through this class an absent TAC and a TAC of
        // 0 look the same.
        return orZero(mTac);
    }

    public void setTac(Integer tac) {
        mTac = tac;
    }

    public Integer getRssiDbm() {
        return mRssiDbm;
    }

    public void setRssiDbm(Integer rssiDbm) {
        mRssiDbm = rssiDbm;
    }

    public Integer getRssi() {
        // Reads the same field as getRssiDbm, but an unreported RSSI gives 0 here while getRssiDbm
        // gives null.
        return orZero(mRssiDbm);
    }

    @Override
    public Integer getBand() {
        return orZero(mBand);
    }

    public void setBand(Integer band) {
        mBand = band;
    }

    @Override
    public String getBandLabel() {
        return mBandLabel;
    }

    public void setBandLabel(String bandLabel) {
        mBandLabel = bandLabel;
    }

    @Override
    public String getOperatorName() {
        return mRadioOperatorName;
    }

    public void setRadioOperatorName(String radioOperatorName) {
        mRadioOperatorName = radioOperatorName;
    }

    public Integer getDistanceFromCell() {
        // Null becomes 0; getProtoDistanceFromCell returns the raw value.
        return orZero(mDistanceFromCell);
    }

    public Integer getEarfcn() {
        // Null becomes 0; getProtoEarfcn returns the raw value.
        return orZero(mEarfcn);
    }

    public void setLteBandWidth(Integer lteBandWidth) {
        mLteBandWidth = lteBandWidth;
    }

    public void setDistanceFromCell(Integer distanceFromCell) {
        mDistanceFromCell = distanceFromCell;
    }

    public void setEarfcn(Integer earfcn) {
        mEarfcn = earfcn;
    }

    public void setTimingAdvance(Float timingAdvance) {
        mTimingAdvance = timingAdvance;
    }

    public void setSource(Integer source) {
        mSource = source;
    }

    public Integer getNrSsRsrp() {
        return mNrSsRsrp;
    }

    public void setNrSsRsrp(Integer nrSsRsrp) {
        mNrSsRsrp = nrSsRsrp;
    }

    public Integer getNrSsRsrq() {
        return mNrSsRsrq;
    }

    public void setNrSsRsrq(Integer nrSsRsrq) {
        mNrSsRsrq = nrSsRsrq;
    }

    public Integer getNrSsSinr() {
        return mNrSsSinr;
    }

    public void setNrSsSinr(Integer nrSsSinr) {
        mNrSsSinr = nrSsSinr;
    }

    public Integer getLteBandWidth() {
        return mLteBandWidth;
    }

    public String getRadioOperatorName() {
        return mRadioOperatorName;
    }

    public Float getTimingAdvance() {
        return mTimingAdvance;
    }

    public Integer getSource() {
        return mSource;
    }

    public Integer getNrState() {
        return mNrState;
    }

    public void setNrState(Integer nrState) {
        mNrState = nrState;
    }

    public Long getNrCi() {
        return mNrCi;
    }

    public void setNrCi(Long nrCi) {
        mNrCi = nrCi;
    }

    public Integer getNrTac() {
        return mNrTac;
    }

    public void setNrTac(Integer nrTac) {
        mNrTac = nrTac;
    }

    public Integer getNrCsiRsrp() {
        return mNrCsiRsrp;
    }

    public void setNrCsiRsrp(Integer nrCsiRsrp) {
        mNrCsiRsrp = nrCsiRsrp;
    }

    public Integer getNrCsiRsrq() {
        return mNrCsiRsrq;
    }

    public void setNrCsiRsrq(Integer nrCsiRsrq) {
        mNrCsiRsrq = nrCsiRsrq;
    }

    public Integer getNrCsiSinr() {
        return mNrCsiSinr;
    }

    public void setNrCsiSinr(Integer nrCsiSinr) {
        mNrCsiSinr = nrCsiSinr;
    }

    public Integer getNrPci() {
        return mNrPci;
    }

    public void setNrPci(Integer nrPci) {
        mNrPci = nrPci;
    }

    public Integer getNrArfcn() {
        return mNrArfcn;
    }

    public void setNrArfcn(Integer nrArfcn) {
        mNrArfcn = nrArfcn;
    }

    public EQRadioKpiPartExtended getRadioKpiPartExtended() {
        return mRadioKpiPartExtended;
    }

    public void setRadioKpiPartExtended(EQRadioKpiPartExtended radioKpiPartExtended) {
        mRadioKpiPartExtended = radioKpiPartExtended;
    }

    /*
     * Values of the extended part
     */

    /** A number that the cell did not report reads as 0 (the adapters read the stored values). */
    private static int orZero(@Nullable Integer value) {
        // Unboxing happens only after the null test, so a null value never throws here.
        return value != null ? value : 0;
    }

    private static int round(@Nullable Float value) {
        // Math.round on a float rounds halves toward positive infinity, so -85.5f gives -85,
        // -85.6f gives -86, and null gives 0.
        return value != null ? Math.round(value) : 0;
    }

    public String getApn() {
        // Unlike the numeric extended getters, this one passes null through when there is no
        // extended part.
        return mRadioKpiPartExtended != null ? mRadioKpiPartExtended.getApn() : null;
    }

    public Integer getPsc() {
        // Each extended getter first guards against a missing extended part, then lets orZero map
        // an absent value to 0, so the two cases look identical to the caller.
        return orZero(mRadioKpiPartExtended != null ? mRadioKpiPartExtended.getPsc() : null);
    }

    public Integer getPci() {
        return orZero(mRadioKpiPartExtended != null ? mRadioKpiPartExtended.getPci() : null);
    }

    public Integer getRnc() {
        return orZero(mRadioKpiPartExtended != null ? mRadioKpiPartExtended.getRnc() : null);
    }

    public Integer getCi() {
        // Reads the extended part's CI, which is a different source from the mCid behind getCid
        // and getCellId.
        return orZero(mRadioKpiPartExtended != null ? mRadioKpiPartExtended.getCI() : null);
    }

    public Integer getCqi() {
        return orZero(mRadioKpiPartExtended != null ? mRadioKpiPartExtended.getCqi() : null);
    }

    @Override
    public Integer getENodeB() {
        return orZero(mRadioKpiPartExtended != null ? mRadioKpiPartExtended.getEnodeB() : null);
    }

    /**
     * @return the served cell's signal in whole dBm
     */
    @Override
    public Integer getServedSignal() {
        // Goes through round, so both an absent signal and a missing extended part report 0;
        // getProtoServedSignal keeps the float and the null.
        return round(mRadioKpiPartExtended != null ? mRadioKpiPartExtended.getServedSignal() : null);
    }

    /**
     * @return the served cell's quality in whole dB
     */
    @Override
    public Integer getServedQuality() {
        return round(mRadioKpiPartExtended != null ? mRadioKpiPartExtended.getServedQuality() : null);
    }

    @Override
    public Double getSnr() {
        Float snr = mRadioKpiPartExtended != null ? mRadioKpiPartExtended.getSnr() : null;
        // The float widens to a double exactly, so 12.5f reads 12.5, and a missing value gives
        // 0.0.
        return snr != null ? snr.doubleValue() : 0;
    }

    /*
     * Values as the protocol buffer adapters read them
     */

    @Nullable
    public Integer getProtoMcc() {
        // These getters return the stored objects unchanged, null included, so the adapters can
        // leave a field unset instead of sending 0.
        return mMcc;
    }

    @Nullable
    public Integer getProtoMnc() {
        return mMnc;
    }

    @Nullable
    public Integer getProtoCid() {
        return mCid;
    }

    @Nullable
    public Integer getProtoLac() {
        return mLac;
    }

    @Nullable
    public Integer getProtoBand() {
        return mBand;
    }

    @Nullable
    public Integer getProtoRssiDbm() {
        return mRssiDbm;
    }

    /**
     * mDataState and mNetState start as UNKNOWN but can be null after a setter call or a parcel
     * read, hence the Nullable annotation.
     */
    @Nullable
    public EQDataStatus getProtoDataState() {
        return mDataState;
    }

    @Nullable
    public EQNetworkStatus getProtoNetState() {
        return mNetState;
    }

    @Nullable
    public EQRadioKpiPartExtended getProtoRadioKpiPartExtended() {
        return mRadioKpiPartExtended;
    }

    @Nullable
    public Float getProtoServedSignal() {
        // Returns the extended part's raw served signal unrounded, or null when there is no
        // extended part.
        return mRadioKpiPartExtended != null ? mRadioKpiPartExtended.getProtoServedSignal() : null;
    }

    @Nullable
    public Integer getProtoLteBandWidth() {
        return mLteBandWidth;
    }

    @Nullable
    public Integer getProtoDistanceFromCell() {
        return mDistanceFromCell;
    }

    @Nullable
    public Integer getProtoEarfcn() {
        return mEarfcn;
    }

    @Nullable
    public Float getProtoTimingAdvance() {
        return mTimingAdvance;
    }

    @Nullable
    public Integer getProtoSource() {
        return mSource;
    }

    /**
     * @return the key of the technology, null when it is not known (as the technology part)
     */
    @Nullable
    public Integer getProtoTechnologyKey() {
        // Both null and UNKNOWN give null, so toString writes the null form in the technology slot
        // instead of UNKNOWN's key.
        if (mTechnology != null && !mTechnology.equals(EQNetworkType.UNKNOWN)) {
            return mTechnology.getKey();
        }
        return null;
    }

    @Nullable
    public EQNetworkDetailedGeneration getProtoTechnologyNorm() {
        // Uses the same guard as getProtoTechnologyKey, so the key and the norm are either both
        // present or both null.
        if (mTechnology != null && !mTechnology.equals(EQNetworkType.UNKNOWN)) {
            return mTechnology.getNorm();
        }
        return null;
    }

    @Override
    public EQRadioKpiPart clone() {
        try {
            // super.clone copies every field shallowly. Enums, boxed numbers and strings can be
            // shared safely because they are immutable.
            EQRadioKpiPart copy = (EQRadioKpiPart) super.clone();
            if (mRadioKpiPartExtended != null) {
                // The extended part is the only mutable member, so it is replaced by a copy from
                // its copy constructor; without this, changing the copy's extended part would
                // change the original's too.
                copy.mRadioKpiPartExtended = new EQRadioKpiPartExtended(mRadioKpiPartExtended);
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so Object.clone does not throw here; the wrap only
            // satisfies the checked exception.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String formatKpi() {
        // Delegates to toString, so changing the field order there also changes the formatted KPI.
        return toString();
    }

    @Override
    public String toString() {
        // Twelve values separated by semicolons: timestamp, technology key, network status, data
        // status, MCC, MNC, cell id, LAC, RSSI, band, operator name, then the extended part's own
        // text. TAC, bearer, band label and the NR values are not included.
        return StringUtils2.toStringOrNull(mTimestamp) + ";"
                + StringUtils2.toStringOrNull(getProtoTechnologyKey()) + ";"
                + StringUtils2.toStringOrNull(mNetState) + ";"
                + StringUtils2.toStringOrNull(mDataState) + ";"
                + StringUtils2.toStringOrNull(mMcc) + ";"
                + StringUtils2.toStringOrNull(mMnc) + ";"
                + StringUtils2.toStringOrNull(mCid) + ";"
                + StringUtils2.toStringOrNull(mLac) + ";"
                + StringUtils2.toStringOrNull(mRssiDbm) + ";"
                + StringUtils2.toStringOrNull(mBand) + ";"
                + StringUtils2.toStringOrNull(mRadioOperatorName) + ";"
                + StringUtils2.toStringOrNull(mRadioKpiPartExtended);
    }

    /*
     * Parcelable
     */

    @Override
    public int describeContents() {
        // Returning 0 tells Android the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in the Parcel constructor. Adding a field in one
        // place only shifts every later read and casts the wrong value. mId uses writeInt because
        // it is a primitive, while the nullable fields use writeValue, which records a type tag so
        // null survives.
        dest.writeInt(mId);
        dest.writeValue(mTimestamp);
        dest.writeValue(mTechnology);
        dest.writeValue(mRadioBearer);
        dest.writeValue(mTelephonyNetworkType);
        dest.writeValue(mNetState);
        dest.writeValue(mDataState);
        dest.writeValue(mMcc);
        dest.writeValue(mMnc);
        dest.writeValue(mCid);
        dest.writeValue(mLac);
        dest.writeValue(mTac);
        dest.writeValue(mRssiDbm);
        dest.writeValue(mBand);
        // writeString also carries null, so the two strings need no type tag.
        dest.writeString(mBandLabel);
        dest.writeString(mRadioOperatorName);
        dest.writeValue(mLteBandWidth);
        dest.writeValue(mDistanceFromCell);
        dest.writeValue(mEarfcn);
        dest.writeValue(mTimingAdvance);
        dest.writeValue(mSource);
        dest.writeValue(mNrSsRsrp);
        dest.writeValue(mNrSsRsrq);
        dest.writeValue(mNrSsSinr);
        // writeParcelable writes the class name before the data, which lets readParcelable rebuild
        // the extended part or return null.
        dest.writeParcelable(mRadioKpiPartExtended, flags);
    }

    protected EQRadioKpiPart(Parcel in) {
        // The loader is fetched once and serves every readValue, which needs it to resolve the
        // enum and Parcelable classes written above.
        ClassLoader loader = getClass().getClassLoader();
        mId = in.readInt();
        mTimestamp = (Long) in.readValue(loader);
        // Each cast matches the type written at the same position, so reading out of order fails
        // here with a ClassCastException.
        mTechnology = (EQNetworkType) in.readValue(loader);
        mRadioBearer = (EQRadioBearer) in.readValue(loader);
        mTelephonyNetworkType = (Integer) in.readValue(loader);
        mNetState = (EQNetworkStatus) in.readValue(loader);
        mDataState = (EQDataStatus) in.readValue(loader);
        mMcc = (Integer) in.readValue(loader);
        mMnc = (Integer) in.readValue(loader);
        mCid = (Integer) in.readValue(loader);
        mLac = (Integer) in.readValue(loader);
        mTac = (Integer) in.readValue(loader);
        mRssiDbm = (Integer) in.readValue(loader);
        mBand = (Integer) in.readValue(loader);
        mBandLabel = in.readString();
        mRadioOperatorName = in.readString();
        mLteBandWidth = (Integer) in.readValue(loader);
        mDistanceFromCell = (Integer) in.readValue(loader);
        mEarfcn = (Integer) in.readValue(loader);
        mTimingAdvance = (Float) in.readValue(loader);
        mSource = (Integer) in.readValue(loader);
        mNrSsRsrp = (Integer) in.readValue(loader);
        mNrSsRsrq = (Integer) in.readValue(loader);
        mNrSsSinr = (Integer) in.readValue(loader);
        mRadioKpiPartExtended = in.readParcelable(loader);
    }

    /**
     * Android looks up this static CREATOR by name to rebuild instances from a parcel; newArray
     * only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<EQRadioKpiPart> CREATOR = new Parcelable.Creator<EQRadioKpiPart>() {
        @Override
        public EQRadioKpiPart createFromParcel(Parcel in) {
            return new EQRadioKpiPart(in);
        }

        @Override
        public EQRadioKpiPart[] newArray(int size) {
            return new EQRadioKpiPart[size];
        }
    };
}
