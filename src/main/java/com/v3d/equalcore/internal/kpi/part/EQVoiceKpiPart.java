/*
 * Holds the measurements of one voice call as an ORMLite row in voice_kpipart. These are timing
 * values, direction, phone number data, end and termination codes, and two radio snapshots stored
 * as linked rows of EQRadioKpiPart. Callers fill the values through setters, and ORMLite assigns
 * the generated id on insert. formatKpi turns the values into one semicolon-separated line through
 * toString. Many values have only a setter, so outside this class that line is the only way to
 * read them back. Nothing here checks values, ranges or the order of setter calls.
 */
package com.v3d.equalcore.internal.kpi.part;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.internal.handsfreedetection.enums.HandsFreeVoiceKit;
import com.v3d.equalcore.internal.kpi.enums.EQMultiRabStatus;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI part stored in the "voice_kpipart" table.
 */
@DatabaseTable(tableName = EQVoiceKpiPart.TABLE_NAME)
public class EQVoiceKpiPart extends KpiPart {

    public static final String TABLE_NAME = "voice_kpipart";

    /**
     * Shared between this public constant and the annotation on mId, so the key column can be
     * named without repeating the literal.
     */
    public static final String FIELD_ID = "voice_part_id";

    private static final long serialVersionUID = 1;

    /**
     * Because generatedId is set, ORMLite fills this on insert. Before that it stays 0. toString
     * leaves it out.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int mId;

    /**
     * foreignAutoCreate makes ORMLite insert the linked radio part when this row is created and
     * the part has no id yet. foreignAutoRefresh makes a query load the part's columns, not just
     * its id. A null value stores no link.
     */
    @DatabaseField(columnName = "voice_first_radio_after_hangup", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQRadioKpiPart mFirstRadioAfterHangup;

    private HandsFreeVoiceKit mHasDetectedHandset;

    @DatabaseField(columnName = "voice_connected_time_agg")
    private Long mConnectedTimeAgg;

    @DatabaseField(columnName = "voice_out_connected_time")
    private Long mOutConnectedTime;

    @DatabaseField(columnName = "voice_direction")
    private Integer mDirection;

    @DatabaseField(columnName = "voice_multi_rab")
    private EQMultiRabStatus mMultiRab;

    @DatabaseField(columnName = "voice_in_connected_time")
    private Long mInConnectedTime;

    @DatabaseField(columnName = "voice_phone_number_for_ssm")
    private String mPhoneNumberForSSM;

    @DatabaseField(columnName = "voice_phone_number_size")
    private Integer mPhoneNumberSize;

    @DatabaseField(columnName = "voice_phone_number")
    private String mPhoneNumber;

    @DatabaseField(columnName = "voice_csfallback_time")
    private Long mCSFallbackTime;

    @DatabaseField(columnName = "voice_call_type")
    private Integer mCallType;

    @DatabaseField(columnName = "voice_fast_return_type")
    private Long mFastReturnType;

    @DatabaseField(columnName = "voice_out_session_time")
    private Long mOutSessionTime;

    @DatabaseField(columnName = "voice_in_session_time")
    private Long mInSessionTime;

    @DatabaseField(columnName = "voice_end_id")
    private Integer mEndId;

    @DatabaseField(columnName = "voice_extended_code")
    private Integer mExtendedCode;

    @DatabaseField(columnName = "voice_terminaison_code")
    private String mTerminaisonCode;

    @DatabaseField(columnName = "voice_radio_when_take_the_call", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQRadioKpiPart mRadioWhenTakeTheCall;

    /**
     * Primitive, so it defaults to false and can never be null, unlike the boxed fields around it.
     */
    @DatabaseField(columnName = "voice_double_call_detected")
    private boolean mDoubleCallDetected;

    @DatabaseField(columnName = "voice_dialing_time")
    private Long mDialingTime;

    @DatabaseField(columnName = "voice_establishing_time")
    private Long mEstablishingTime;

    @DatabaseField(columnName = "voice_out_setup_time")
    private Long mOutSetupTime;

    @DatabaseField(columnName = "voice_out_remote_alert_time")
    private Long mOutRemoteAlertTime;

    @DatabaseField(columnName = "voice_out_network_released_time")
    private Long mOutNetworkReleasedTime;

    @DatabaseField(columnName = "voice_ringing_time")
    private Long mRingingTime;

    @DatabaseField(columnName = "voice_out_remote_released_activity_time")
    private Long mOutRemoteReleasedActivityTime;

    /**
     * ORMLite builds instances through this no-argument constructor when reading rows. Every field
     * starts as null, false or 0.
     */
    public EQVoiceKpiPart() {
    }

    /**
     * Returns the key ORMLite assigned, or 0 for a part that has not been inserted.
     */
    @Override
    public int getId() {
        return mId;
    }

    /**
     * After a query this part is already loaded because foreignAutoRefresh is set, so its fields
     * are available without a separate fetch.
     */
    public EQRadioKpiPart getFirstRadioAfterHangup() {
        return mFirstRadioAfterHangup;
    }

    public void setFirstRadioAfterHangup(EQRadioKpiPart value) {
        mFirstRadioAfterHangup = value;
    }

    /**
     * This is the only way to set the unpersisted handset value. The value lives only in this
     * object and in its toString text.
     */
    public void setHasDetectedHandset(HandsFreeVoiceKit value) {
        mHasDetectedHandset = value;
    }

    public Long getConnectedTimeAgg() {
        return mConnectedTimeAgg;
    }

    public void setConnectedTimeAgg(Long value) {
        mConnectedTimeAgg = value;
    }

    public Long getOutConnectedTime() {
        return mOutConnectedTime;
    }

    public void setOutConnectedTime(Long value) {
        mOutConnectedTime = value;
    }

    public Integer getDirection() {
        return mDirection;
    }

    public void setDirection(Integer value) {
        mDirection = value;
    }

    public EQMultiRabStatus getMultiRab() {
        return mMultiRab;
    }

    public void setMultiRab(EQMultiRabStatus value) {
        mMultiRab = value;
    }

    public Long getInConnectedTime() {
        return mInConnectedTime;
    }

    public void setInConnectedTime(Long value) {
        mInConnectedTime = value;
    }

    public String getPhoneNumberForSSM() {
        return mPhoneNumberForSSM;
    }

    public void setPhoneNumberForSSM(String value) {
        mPhoneNumberForSSM = value;
    }

    /**
     * Stored next to mPhoneNumber but not derived from it. Nothing here checks that it matches the
     * number's length.
     */
    public void setPhoneNumberSize(Integer value) {
        mPhoneNumberSize = value;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String value) {
        mPhoneNumber = value;
    }

    /**
     * Like several setters below, this has no matching getter. Outside this class the value can be
     * read back only from the toString line.
     */
    public void setCSFallbackTime(Long value) {
        mCSFallbackTime = value;
    }

    public void setCallType(Integer value) {
        mCallType = value;
    }

    public void setFastReturnType(Long value) {
        mFastReturnType = value;
    }

    public Long getOutSessionTime() {
        return mOutSessionTime;
    }

    public void setOutSessionTime(Long value) {
        mOutSessionTime = value;
    }

    public Long getInSessionTime() {
        return mInSessionTime;
    }

    public void setInSessionTime(Long value) {
        mInSessionTime = value;
    }

    public Integer getEndId() {
        return mEndId;
    }

    public void setEndId(Integer value) {
        mEndId = value;
    }

    public void setExtendedCode(Integer value) {
        mExtendedCode = value;
    }

    public void setTerminaisonCode(String value) {
        mTerminaisonCode = value;
    }

    public void setRadioWhenTakeTheCall(EQRadioKpiPart value) {
        mRadioWhenTakeTheCall = value;
    }

    /**
     * Takes a primitive, so the flag can be switched between true and false but never cleared to
     * null.
     */
    public void setDoubleCallDetected(boolean value) {
        mDoubleCallDetected = value;
    }

    public Long getDialingTime() {
        return mDialingTime;
    }

    public void setDialingTime(Long value) {
        mDialingTime = value;
    }

    public Long getEstablishingTime() {
        return mEstablishingTime;
    }

    public void setEstablishingTime(Long value) {
        mEstablishingTime = value;
    }

    public void setOutSetupTime(Long value) {
        mOutSetupTime = value;
    }

    public void setOutRemoteAlertTime(Long value) {
        mOutRemoteAlertTime = value;
    }

    public void setOutNetworkReleasedTime(Long value) {
        mOutNetworkReleasedTime = value;
    }

    public void setRingingTime(Long value) {
        mRingingTime = value;
    }

    public void setOutRemoteReleasedActivityTime(Long value) {
        mOutRemoteReleasedActivityTime = value;
    }

    /**
     * Delegates to toString, so any change to that method's order or separators changes the
     * formatted KPI line too.
     */
    @Override
    public String formatKpi() {
        return toString();
    }

    /**
     * Joins 27 values with ';' in a fixed order, which gives 26 separators; mId is not included.
     * Each value passes through StringUtils2.toStringOrNull. The two radio parts add their own
     * toString text as-is, so any ';' inside that text shifts the positions of later values. A
     * reader that splits by position depends on this order; for example, mEndId is the 16th value.
     * Appending new values at the end keeps earlier positions stable.
     */
    @Override
    public String toString() {
        return StringUtils2.toStringOrNull(mFirstRadioAfterHangup) + ";"
                + StringUtils2.toStringOrNull(mHasDetectedHandset) + ";"
                + StringUtils2.toStringOrNull(mConnectedTimeAgg) + ";"
                + StringUtils2.toStringOrNull(mOutConnectedTime) + ";"
                + StringUtils2.toStringOrNull(mDirection) + ";"
                + StringUtils2.toStringOrNull(mMultiRab) + ";"
                + StringUtils2.toStringOrNull(mInConnectedTime) + ";"
                + StringUtils2.toStringOrNull(mPhoneNumberForSSM) + ";"
                + StringUtils2.toStringOrNull(mPhoneNumberSize) + ";"
                + StringUtils2.toStringOrNull(mPhoneNumber) + ";"
                + StringUtils2.toStringOrNull(mCSFallbackTime) + ";"
                + StringUtils2.toStringOrNull(mCallType) + ";"
                + StringUtils2.toStringOrNull(mFastReturnType) + ";"
                + StringUtils2.toStringOrNull(mOutSessionTime) + ";"
                + StringUtils2.toStringOrNull(mInSessionTime) + ";"
                + StringUtils2.toStringOrNull(mEndId) + ";"
                + StringUtils2.toStringOrNull(mExtendedCode) + ";"
                + StringUtils2.toStringOrNull(mTerminaisonCode) + ";"
                + StringUtils2.toStringOrNull(mRadioWhenTakeTheCall) + ";"
                + StringUtils2.toStringOrNull(mDoubleCallDetected) + ";"
                + StringUtils2.toStringOrNull(mDialingTime) + ";"
                + StringUtils2.toStringOrNull(mEstablishingTime) + ";"
                + StringUtils2.toStringOrNull(mOutSetupTime) + ";"
                + StringUtils2.toStringOrNull(mOutRemoteAlertTime) + ";"
                + StringUtils2.toStringOrNull(mOutNetworkReleasedTime) + ";"
                + StringUtils2.toStringOrNull(mRingingTime) + ";"
                + StringUtils2.toStringOrNull(mOutRemoteReleasedActivityTime);
    }
}
