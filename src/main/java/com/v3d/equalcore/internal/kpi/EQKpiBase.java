/*
 * Holds the common record of one measure and the device state around it, and serves it three ways.
 * ORMLite stores it as a row whose part fields are foreign keys to rows in other tables. Clients
 * read the same fields through the EQCommonData getters. Across processes it travels as a
 * Serializable placed in a Bundle. Subclasses pass a fixed service (or null) to the two-argument
 * constructor, add their own part columns and append them to toString, which formatKpi reuses.
 */
package com.v3d.equalcore.internal.kpi;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.j256.ormlite.field.DatabaseField;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.result.data.EQCommonData;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.kpi.part.EQActivityKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQBatteryKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQCustomKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQSimKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQTechnologyKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQWiFiKpiPart;
import com.v3d.equalcore.internal.kpi.part.GatewayKpiPart;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.utils.StringUtils2;

import java.util.Date;

/**
 * Base of every KPI of a service: what was measured (service, mode, session, scenario) and the
 * parts that describe the device around the measure (radio, sim, wifi, battery, gps...). Stored in
 * the kpis database, the parts in their own tables.
 */
public abstract class EQKpiBase implements EQKpiInterface, EQCommonData {

    /**
     * Java serialization compares this value when a KPI is read back from a Bundle; if the writer
     * and reader disagree, deserialization fails.
     */
    private static final long serialVersionUID = 1;

    /**
     * ORMLite fills this when the row is inserted; until then it keeps the int default 0, which is
     * what getId returns.
     */
    @DatabaseField(columnName = "kpibase_id", generatedId = true)
    private int mId;

    /**
     * Null for KPIs whose subclass passes no service, such as the boot, comlink and connection
     * KPIs.
     */
    @DatabaseField(columnName = "kpibase_service_name")
    private EQService mService;

    @DatabaseField(columnName = "kpibase_service_mode")
    private EQServiceMode mMode;

    /** Session id: the start time of the session in milliseconds */
    @DatabaseField(columnName = "kpibase_session_id")
    private Long mSessionId;

    /**
     * Boxed so that a KPI outside any scenario keeps null in the column; the setter takes a
     * primitive, so once set it cannot be cleared through it.
     */
    @DatabaseField(columnName = "kpibase_scenario_id")
    private Long mScenarioId;

    /**
     * Same pattern as the scenario id: null until setIteration is called, with no way back to null
     * through the setter.
     */
    @DatabaseField(columnName = "kpibase_iteration")
    private Integer mIteration;

    /**
     * Null until setCampaignId is called; the primitive setter cannot reset it to null.
     */
    @DatabaseField(columnName = "kpibase_campaign_id")
    private Integer mCampaignId;

    /**
     * Null until setGroupId is called; the primitive setter cannot reset it to null.
     */
    @DatabaseField(columnName = "kpibase_group_id")
    private Integer mGroupId;

    /**
     * Unlike the other ids, its setter takes an Integer, so it can be reset to null.
     */
    @DatabaseField(columnName = "kpibase_connection_id")
    private Integer mConnectionId;

    /**
     * Stored as the enum by ORMLite, but toString writes the event's server id instead of its
     * name.
     */
    @DatabaseField(columnName = "kpibase_event_id")
    private EQKpiEvents mEventTriggerId;

    /** Duration of the measure in milliseconds */
    @DatabaseField(columnName = "kpibase_duration")
    private long mDuration = 0;

    /**
     * Starts false for every new KPI and changes only through setSent.
     */
    @DatabaseField(columnName = "kpibase_sent")
    private boolean mSent = false;

    /**
     * Foreign part: the column holds the part's id. foreignAutoCreate makes ORMLite insert the
     * part when the KPI is saved with an unsaved part, and foreignAutoRefresh loads the whole part
     * back when the KPI is read. Each new KPI starts with its own empty part, so the getter
     * returns non-null until a setter stores null.
     */
    @DatabaseField(columnName = "kpibase_radio_start", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQRadioKpiPart mRadioInfoStart = new EQRadioKpiPart();

    /**
     * A separate row from the start radio part, so start and end values never share an object
     * unless a caller passes the same one to both setters.
     */
    @DatabaseField(columnName = "kpibase_radio_end", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQRadioKpiPart mRadioInfoEnd = new EQRadioKpiPart();

    @DatabaseField(columnName = "kpibase_sim", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQSimKpiPart mSimInfos = new EQSimKpiPart();

    @DatabaseField(columnName = "kpibase_wifi_start", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQWiFiKpiPart mWifiInfoStart = new EQWiFiKpiPart();

    @DatabaseField(columnName = "kpibase_wifi_end", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQWiFiKpiPart mWifiInfoEnd = new EQWiFiKpiPart();

    @DatabaseField(columnName = "kpibase_battery_start", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQBatteryKpiPart mBatteryInfoStart = new EQBatteryKpiPart();

    @DatabaseField(columnName = "kpibase_battery_end", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQBatteryKpiPart mBatteryInfoEnd = new EQBatteryKpiPart();

    @DatabaseField(columnName = "kpibase_techno_start", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQTechnologyKpiPart mTechnologyStart = new EQTechnologyKpiPart();

    @DatabaseField(columnName = "kpibase_techno_end", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQTechnologyKpiPart mTechnologyEnd = new EQTechnologyKpiPart();

    @DatabaseField(columnName = "kpibase_gps", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQGpsKpiPart mGpsInfos = new EQGpsKpiPart();

    @DatabaseField(columnName = "kpibase_activity", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQActivityKpiPart mActivity = new EQActivityKpiPart();

    /**
     * Unlike most parts, this one starts null and stays a null foreign column until
     * setCustomKpiPart supplies one.
     */
    @DatabaseField(columnName = "kpibase_custom", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQCustomKpiPart mCustomKpiPart;

    @DatabaseField(columnName = "kpibase_device_information", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private DeviceInformationKpiPart mDeviceInformationKpiPart = new DeviceInformationKpiPart();

    /**
     * Starts null like the custom part, so getGatewayKpiPart is marked nullable while most part
     * getters are not.
     */
    @DatabaseField(columnName = "kpibase_gateway", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private GatewayKpiPart mGatewayKpiPart;

    /** Constructor for the database */
    protected EQKpiBase() {
    }

    /**
     * Service and mode may both be null; the database constructor also leaves them null until
     * ORMLite fills them from the row.
     */
    protected EQKpiBase(@Nullable EQService service, @Nullable EQServiceMode mode) {
        mService = service;
        mMode = mode;
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public EQService getService() {
        return mService;
    }

    @Nullable
    public String getServiceName() {
        // Uses the enum constant name, so renaming a constant changes this string; returns null
        // when no service was set.
        return mService != null ? mService.name() : null;
    }

    public EQServiceMode getMode() {
        return mMode;
    }

    public void setMode(EQServiceMode mode) {
        mMode = mode;
    }

    public Long getSessionId() {
        return mSessionId;
    }

    /**
     * Takes a primitive that is boxed into mSessionId; getDate reads it back as epoch
     * milliseconds.
     */
    public void setSessionId(long sessionId) {
        mSessionId = sessionId;
    }

    public Long getScenarioId() {
        return mScenarioId;
    }

    public void setScenarioId(long scenarioId) {
        mScenarioId = scenarioId;
    }

    public Integer getIteration() {
        return mIteration;
    }

    public void setIteration(int iteration) {
        mIteration = iteration;
    }

    public Integer getCampaignId() {
        return mCampaignId;
    }

    public void setCampaignId(int campaignId) {
        mCampaignId = campaignId;
    }

    public Integer getGroupId() {
        return mGroupId;
    }

    public void setGroupId(int groupId) {
        mGroupId = groupId;
    }

    public Integer getConnectionId() {
        return mConnectionId;
    }

    public void setConnectionId(Integer connectionId) {
        mConnectionId = connectionId;
    }

    /**
     * @return the event that triggered the measure, null when none did
     */
    @Nullable
    public EQKpiEvents getEventTriggerId() {
        return mEventTriggerId;
    }

    /**
     * The setter is named after the event, not after getEventTriggerId; passing null clears it,
     * and toString then hands null to StringUtils2 for that slot.
     */
    public void setEventId(@Nullable EQKpiEvents event) {
        mEventTriggerId = event;
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        // Milliseconds, per the field; nothing here checks the value against the session start or
        // for negatives.
        mDuration = duration;
    }

    public boolean isSent() {
        return mSent;
    }

    public void setSent(boolean sent) {
        mSent = sent;
    }

    public EQRadioKpiPart getRadioInfoStart() {
        return mRadioInfoStart;
    }

    public void setRadioInfoStart(EQRadioKpiPart radioInfoStart) {
        mRadioInfoStart = radioInfoStart;
    }

    /**
     * Returns the same object as getRadioInfoStart, so changes made through either getter are seen
     * by both.
     */
    public EQRadioKpiPart getRadioBegin() {
        return mRadioInfoStart;
    }

    public EQRadioKpiPart getRadioInfoEnd() {
        return mRadioInfoEnd;
    }

    public void setRadioInfoEnd(EQRadioKpiPart radioInfoEnd) {
        mRadioInfoEnd = radioInfoEnd;
    }

    public EQSimKpiPart getSimInfos() {
        return mSimInfos;
    }

    public void setSimInfos(EQSimKpiPart simInfos) {
        mSimInfos = simInfos;
    }

    public EQWiFiKpiPart getWifiInfoStart() {
        return mWifiInfoStart;
    }

    public void setWifiInfoStart(EQWiFiKpiPart wifiInfoStart) {
        mWifiInfoStart = wifiInfoStart;
    }

    public EQWiFiKpiPart getWifiInfoEnd() {
        return mWifiInfoEnd;
    }

    public void setWifiInfoEnd(EQWiFiKpiPart wifiInfoEnd) {
        mWifiInfoEnd = wifiInfoEnd;
    }

    public EQBatteryKpiPart getBatteryInfoStart() {
        return mBatteryInfoStart;
    }

    public void setBatteryInfoStart(EQBatteryKpiPart batteryInfoStart) {
        mBatteryInfoStart = batteryInfoStart;
    }

    public EQBatteryKpiPart getBatteryInfoEnd() {
        return mBatteryInfoEnd;
    }

    public void setBatteryInfoEnd(EQBatteryKpiPart batteryInfoEnd) {
        mBatteryInfoEnd = batteryInfoEnd;
    }

    public EQTechnologyKpiPart getTechnologyStart() {
        return mTechnologyStart;
    }

    public void setTechnologyStart(EQTechnologyKpiPart technologyStart) {
        mTechnologyStart = technologyStart;
    }

    public EQTechnologyKpiPart getTechnologyEnd() {
        return mTechnologyEnd;
    }

    public void setTechnologyEnd(EQTechnologyKpiPart technologyEnd) {
        mTechnologyEnd = technologyEnd;
    }

    public EQGpsKpiPart getGpsInfos() {
        return mGpsInfos;
    }

    public void setGpsInfos(EQGpsKpiPart gpsInfos) {
        mGpsInfos = gpsInfos;
    }

    public EQActivityKpiPart getActivity() {
        return mActivity;
    }

    public void setActivity(EQActivityKpiPart activity) {
        mActivity = activity;
    }

    @Nullable
    public EQCustomKpiPart getCustomKpiPart() {
        return mCustomKpiPart;
    }

    public void setCustomKpiPart(@Nullable EQCustomKpiPart customKpiPart) {
        mCustomKpiPart = customKpiPart;
    }

    public DeviceInformationKpiPart getDeviceInformationKpiPart() {
        return mDeviceInformationKpiPart;
    }

    public void setDeviceInformationKpiPart(DeviceInformationKpiPart deviceInformationKpiPart) {
        mDeviceInformationKpiPart = deviceInformationKpiPart;
    }

    @Nullable
    public GatewayKpiPart getGatewayKpiPart() {
        return mGatewayKpiPart;
    }

    public void setGatewayKpiPart(@Nullable GatewayKpiPart gatewayKpiPart) {
        mGatewayKpiPart = gatewayKpiPart;
    }

    /*
     * EQCommonData: the result as the client sees it
     */

    /**
     * @return the start of the session, null when the KPI has no session
     */
    @Nullable
    @Override
    public Date getDate() {
        // The session id is the session start in epoch milliseconds, so a session id of 1500 gives
        // a Date 1.5 s after the epoch. A fresh Date is built on each call, so callers may change
        // it without touching the KPI.
        return mSessionId != null ? new Date(mSessionId) : null;
    }

    @Override
    public EQGpsKpiPart getLocation() {
        // The location, sim, radio-end and battery getters return the stored parts themselves, not
        // copies, so client changes reach this KPI object.
        return mGpsInfos;
    }

    @Override
    public EQSimKpiPart getSim() {
        return mSimInfos;
    }

    @Override
    public EQRadioKpiPart getRadioEnd() {
        return mRadioInfoEnd;
    }

    @Override
    public EQBatteryKpiPart getBatteryBegin() {
        return mBatteryInfoStart;
    }

    @Override
    public EQBatteryKpiPart getBatteryEnd() {
        return mBatteryInfoEnd;
    }

    /**
     * @return the generation of the technology at the end of the measure, UNKNOWN when not known
     */
    @NonNull
    @Override
    public EQNetworkGeneration getAggregatedTechnologyEnd() {
        // Both the part and its bearer can be null, for instance after setTechnologyEnd(null).
        // Either case falls through to UNKNOWN instead of throwing.
        if (mTechnologyEnd != null && mTechnologyEnd.getTechnologyBearer() != null) {
            return mTechnologyEnd.getTechnologyBearer().getGeneration();
        }
        return EQNetworkGeneration.UNKNOWN;
    }

    @Override
    public Bundle generateBundle() {
        Bundle bundle = new Bundle();
        // Serializes the whole KPI, including every part it references, so each part class must be
        // Serializable for the Bundle to be written, and a large part graph makes a large Bundle.
        bundle.putSerializable("DATA", this);
        return bundle;
    }

    @Override
    public String formatKpi() {
        // Returns whatever toString gives, so a subclass override that appends parts also changes
        // the line formatKpi produces.
        return toString();
    }

    @Override
    public String toString() {
        // Six fields in fixed order (service, mode, session, scenario, iteration, event server id)
        // joined by semicolons. Subclasses add ";" and their parts after these, so readers of the
        // line depend on this order and count.
        return StringUtils2.toStringOrNull(mService) + ";"
                + StringUtils2.toStringOrNull(mMode) + ";"
                + StringUtils2.toStringOrNull(mSessionId) + ";"
                + StringUtils2.toStringOrNull(mScenarioId) + ";"
                + StringUtils2.toStringOrNull(mIteration) + ";"
                + StringUtils2.toStringOrNull(mEventTriggerId != null ? mEventTriggerId.getServerId() : null);
    }
}
