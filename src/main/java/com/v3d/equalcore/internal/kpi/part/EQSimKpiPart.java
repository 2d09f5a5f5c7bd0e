/*
 * Records one SIM's identity, operator and user preferences as an ORMLite row, as a Parcelable for
 * EQSim consumers and as a semicolon-separated line. Getters return stored values untouched, nulls
 * included, and the getProto getters mirror them under the names the protocol adapters use.
 * writeToParcel and the Parcel constructor must list the same fields in the same order, and
 * neither checks or converts a value.
 */
package com.v3d.equalcore.internal.kpi.part;

import android.os.Parcel;
import android.os.Parcelable;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.external.manager.result.data.common.EQSim;
import com.v3d.equalcore.external.manager.result.enums.EQSimStatus;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI part stored in the "sim_kpipart" table.
 */
@DatabaseTable(tableName = EQSimKpiPart.TABLE_NAME)
public class EQSimKpiPart extends KpiPart implements EQSim {

    /**
     * The table and column names bind this class to rows already stored, so renaming one detaches
     * existing data.
     */
    public static final String TABLE_NAME = "sim_kpipart";

    public static final String FIELD_ID = "sim_part_id";

    private static final long serialVersionUID = 1;

    /**
     * ORMLite assigns this on insert, so it is 0 before the first save. It is also carried through
     * parcels with writeInt.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int mId;

    /**
     * ORMLite stores an enum by its constant name by default, so renaming an EQSimStatus constant
     * leaves rows written under the old name unmatched.
     */
    @DatabaseField(columnName = "sim_status")
    private EQSimStatus mStatus;

    @DatabaseField(columnName = "sim_msisdn")
    private String mMsisdn;

    @DatabaseField(columnName = "sim_mcc")
    private Integer mMcc;

    @DatabaseField(columnName = "sim_mnc")
    private Integer mMnc;

    @DatabaseField(columnName = "sim_slot_number")
    private Integer mSlotNumber;

    @DatabaseField(columnName = "sim_imsi")
    private String mImsi;

    @DatabaseField(columnName = "sim_subscription_id")
    private Integer mSubscriptionId;

    @DatabaseField(columnName = "sim_operator_label")
    private String mOperatorLabel;

    /**
     * The three preferences are Boolean rather than boolean, so each has a third state, null, for
     * not set, and the getProto getters pass that null on unchanged.
     */
    @DatabaseField(columnName = "sim_user_preference_data")
    private Boolean mUserPreferenceData;

    @DatabaseField(columnName = "sim_user_preference_message")
    private Boolean mUserPreferenceMessage;

    @DatabaseField(columnName = "sim_user_preference_voice")
    private Boolean mUserPreferenceVoice;

    public EQSimKpiPart() {
    }

    @Override
    public int getId() {
        return mId;
    }

    public EQSimStatus getStatus() {
        return mStatus;
    }

    public void setStatus(EQSimStatus value) {
        mStatus = value;
    }

    public String getMsisdn() {
        return mMsisdn;
    }

    public void setMsisdn(String value) {
        mMsisdn = value;
    }

    public Integer getMcc() {
        return mMcc;
    }

    public void setMcc(Integer value) {
        mMcc = value;
    }

    public Integer getMnc() {
        return mMnc;
    }

    public void setMnc(Integer value) {
        mMnc = value;
    }

    public Integer getSlotNumber() {
        return mSlotNumber;
    }

    public void setSlotNumber(Integer value) {
        mSlotNumber = value;
    }

    public String getImsi() {
        return mImsi;
    }

    public void setImsi(String value) {
        mImsi = value;
    }

    public Integer getSubscriptionId() {
        return mSubscriptionId;
    }

    public void setSubscriptionId(Integer value) {
        mSubscriptionId = value;
    }

    public String getOperatorLabel() {
        return mOperatorLabel;
    }

    public void setOperatorLabel(String value) {
        mOperatorLabel = value;
    }

    public void setUserPreferenceData(Boolean value) {
        mUserPreferenceData = value;
    }

    public void setUserPreferenceMessage(Boolean value) {
        mUserPreferenceMessage = value;
    }

    public void setUserPreferenceVoice(Boolean value) {
        mUserPreferenceVoice = value;
    }

    public EQSimStatus getProtoStatus() {
        // Returns the same value as getStatus; the getProto getters below are plain mirrors of
        // their fields as well.
        return mStatus;
    }

    public Boolean getProtoUserPreferenceData() {
        return mUserPreferenceData;
    }

    public Boolean getProtoUserPreferenceMessage() {
        return mUserPreferenceMessage;
    }

    public Boolean getProtoUserPreferenceVoice() {
        return mUserPreferenceVoice;
    }

    public Integer getProtoMcc() {
        return mMcc;
    }

    public Integer getProtoMnc() {
        return mMnc;
    }

    public String getProtoMsisdn() {
        return mMsisdn;
    }

    public String getProtoImsi() {
        return mImsi;
    }

    @Override
    public String formatKpi() {
        return toString();
    }

    @Override
    public String toString() {
        // Eleven values in a fixed order: status, MSISDN, MCC, MNC, slot, IMSI, subscription id,
        // operator label, then the data, message and voice preferences. Each goes through
        // StringUtils2.toStringOrNull, so every slot keeps its position.
        return StringUtils2.toStringOrNull(mStatus) + ";"
                + StringUtils2.toStringOrNull(mMsisdn) + ";"
                + StringUtils2.toStringOrNull(mMcc) + ";"
                + StringUtils2.toStringOrNull(mMnc) + ";"
                + StringUtils2.toStringOrNull(mSlotNumber) + ";"
                + StringUtils2.toStringOrNull(mImsi) + ";"
                + StringUtils2.toStringOrNull(mSubscriptionId) + ";"
                + StringUtils2.toStringOrNull(mOperatorLabel) + ";"
                + StringUtils2.toStringOrNull(mUserPreferenceData) + ";"
                + StringUtils2.toStringOrNull(mUserPreferenceMessage) + ";"
                + StringUtils2.toStringOrNull(mUserPreferenceVoice);
    }

    @Override
    public int describeContents() {
        // Returning 0 tells Android the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the exact order the Parcel constructor reads. writeValue tags each value with
        // its type, so nulls, Booleans and the enum all round-trip.
        dest.writeInt(mId);
        dest.writeValue(mStatus);
        // Strings go through writeValue here rather than writeString, and the constructor reads
        // them back with readValue and a String cast, so the two sides match.
        dest.writeValue(mMsisdn);
        dest.writeValue(mMcc);
        dest.writeValue(mMnc);
        dest.writeValue(mSlotNumber);
        dest.writeValue(mImsi);
        dest.writeValue(mSubscriptionId);
        dest.writeValue(mOperatorLabel);
        dest.writeValue(mUserPreferenceData);
        dest.writeValue(mUserPreferenceMessage);
        dest.writeValue(mUserPreferenceVoice);
    }

    protected EQSimKpiPart(Parcel in) {
        // The reads must mirror writeToParcel one for one; an extra or missing read shifts every
        // later value and fails a cast.
        mId = in.readInt();
        // The class loader resolves EQSimStatus, the only type here that is not a platform class.
        mStatus = (EQSimStatus) in.readValue(getClass().getClassLoader());
        mMsisdn = (String) in.readValue(getClass().getClassLoader());
        mMcc = (Integer) in.readValue(getClass().getClassLoader());
        mMnc = (Integer) in.readValue(getClass().getClassLoader());
        mSlotNumber = (Integer) in.readValue(getClass().getClassLoader());
        mImsi = (String) in.readValue(getClass().getClassLoader());
        mSubscriptionId = (Integer) in.readValue(getClass().getClassLoader());
        mOperatorLabel = (String) in.readValue(getClass().getClassLoader());
        mUserPreferenceData = (Boolean) in.readValue(getClass().getClassLoader());
        mUserPreferenceMessage = (Boolean) in.readValue(getClass().getClassLoader());
        mUserPreferenceVoice = (Boolean) in.readValue(getClass().getClassLoader());
    }

    /**
     * Android finds this static CREATOR by name to rebuild instances; newArray returns an array of
     * nulls of the given size.
     */
    public static final Parcelable.Creator<EQSimKpiPart> CREATOR = new Parcelable.Creator<EQSimKpiPart>() {
        @Override
        public EQSimKpiPart createFromParcel(Parcel in) {
            return new EQSimKpiPart(in);
        }

        @Override
        public EQSimKpiPart[] newArray(int size) {
            return new EQSimKpiPart[size];
        }
    };
}
