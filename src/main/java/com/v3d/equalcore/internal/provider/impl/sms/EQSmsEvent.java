/*
 * Holds one SMS observation together with battery, radio, Wi-Fi and SIM KPI parts, which the
 * constructor asks the KpiProviderService to fill at creation time. The constructor maps the
 * subscription id to a SIM slot through SimInformationWrapper, so the radio and SIM parts are
 * filled for that slot. It also masks the contact number when the anonymous filter requires
 * phone-number anonymity. Every field except the Android database id is fixed at construction;
 * that id is set afterwards through setAndroidId and stays 0 until then.
 */
package com.v3d.equalcore.internal.provider.impl.sms;

import android.content.Context;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.anonymous.AnonymousFilter;
import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.equalcore.internal.kpi.enums.EQDirection;
import com.v3d.equalcore.internal.kpi.part.EQBatteryKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQSimKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQWiFiKpiPart;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.provider.impl.sim.SimInformationWrapper;
import com.v3d.equalcore.internal.utils.StringUtils2;

import java.io.Serializable;
import java.util.Collection;

class EQSmsEvent implements Serializable {

    /** Status that describe the state of the message **/
    public enum State {
        UNKNOWN, TRANSFERING, TRANSFERED, FAILED, WAITING, DRAFT, ACKNOWLEDGE
    }

    /** Type of provider that generates the event **/
    public enum Provider {
        UNKNOWN, BROADCAST, DATABASE, LOG
    }

    // The battery KPI
    private final EQBatteryKpiPart mBattery = new EQBatteryKpiPart();

    //The radio KPI
    private final EQRadioKpiPart mRadio = new EQRadioKpiPart();

    // The wifi KPI
    private final EQWiFiKpiPart mWiFi = new EQWiFiKpiPart();

    // The sim KPI
    private final EQSimKpiPart mSim = new EQSimKpiPart();

    // The SMS identifier
    private final int mId;

    // The android database identifier
    private int mAndroidId;

    // The body of the message
    private final String mBody;

    // The direction of the message
    private final EQDirection mDirection;

    // The timestamp
    private final long mTimestamp;

    // The number of the contact
    private final String mNumber;

    // The state of the message
    private final State mStatus;

    // Which provider detects this SMS
    private final Provider mProvider;

    /** Constructor **/
    EQSmsEvent(Provider provider, int id, long timestamp, String number,
               String body, State status, EQDirection direction,
               String transportType, int subId, @NonNull Context context,
               @NonNull KpiProviderService recorder, @NonNull KpiAnonymousFilter anonymousFilter) {

        SimInformationWrapper wrapper = new SimInformationWrapper(context, anonymousFilter);
        final Collection<SimIdentifier> simIdentifiers = wrapper.getSimIdentifiers();

        // The slot defaults to 0 when no SIM identifier carries subId, for example the -1 that
        // SmsObserver passes when the row has no subscription. If several identifiers match, the
        // last one in iteration order wins.
        int slotIndex = 0;
        for (SimIdentifier simIdentifier : simIdentifiers) {
            if(simIdentifier.getSubscriptionId() == subId) {
                slotIndex = simIdentifier.getSlotIndex();
            }
        }

        this.mProvider = provider;
        this.mId = id;
        this.mBody = body;
        this.mDirection = direction;
        this.mTimestamp = timestamp;

        // Anonymous: the phone number
        if (anonymousFilter.shouldBeAnonymous(AnonymousFilter.PHONE_NUMBER)){
            // The masked number replaces the parameter before it is stored, so getNumber and
            // toString never see the raw number when anonymity is on.
            number = StringUtils2.maskString(number);
        }
        this.mNumber = number;

        this.mStatus = status;

        // Fill the part if possible
        recorder.fillKpi2(mBattery);
        recorder.fillKpiForSlot(slotIndex, mRadio);
        recorder.fillKpi2(mWiFi);
        recorder.fillKpiForSlot(slotIndex, mSim);
    }

    /** Get androidId **/
    int getAndroidId() {
        return mAndroidId;
    }

    /** Getter **/

    public EQBatteryKpiPart getBattery() {
        return mBattery;
    }

    public String getBody() {
        return mBody;
    }

    public EQDirection getDirection() {
        return mDirection;
    }

    public int getId() {
        return mId;
    }

    public String getNumber() {
        return mNumber;
    }

    public Provider getProvider() {
        return mProvider;
    }

    public EQRadioKpiPart getRadio() {
        return mRadio;
    }

    public EQSimKpiPart getSim() {
        return mSim;
    }

    public EQSmsEvent.State getStatus() {
        return mStatus;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public EQWiFiKpiPart getWiFi() {
        return mWiFi;
    }

    /** Set androidId **/
    void setAndroidId(int androidId) {
        this.mAndroidId = androidId;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Id=").append(mId);
        sb.append(", Timestamp = ").append(mTimestamp);
        sb.append(", provider = ").append(mProvider);
        sb.append(", status = ").append(mStatus);
        sb.append(", direction = ").append(mDirection);
        // This label prints mAndroidId, not mId, and shows 0 until setAndroidId has been called.
        sb.append(", smsId = ").append(mAndroidId);
        sb.append(", number = ").append(mNumber);
        return sb.toString();
    }
}
