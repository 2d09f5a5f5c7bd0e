/*
 * Stores one voice call measure as a "voice_kpi" row linked to a voice part and a network part. It
 * also keeps two flags recording whether extra GPS and radio data were collected. The client
 * getters read the voice part, choosing the incoming or outgoing session time by the call's
 * direction key. The flags are plain boolean columns that start as false.
 */
package com.v3d.equalcore.internal.kpi.base;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.result.data.full.EQVoiceData;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.enums.EQDirection;
import com.v3d.equalcore.internal.kpi.part.EQNetworkKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQSimKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQVoiceKpiPart;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI of the voice measure, stored in the "voice_kpi" table.
 */
@DatabaseTable(tableName = "voice_kpi")
public class EQVoiceKpi extends EQKpiBase implements EQVoiceData {

    private static final long serialVersionUID = 1;

    @DatabaseField(columnName = "voice_voice_kpi_part", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQVoiceKpiPart mVoiceKpiPart = new EQVoiceKpiPart();

    @DatabaseField(columnName = "voice_network_infos", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQNetworkKpiPart mNetworkInfos = new EQNetworkKpiPart();

    /**
     * Stays false until setExtraGpsCollected(true) is called. A loaded row restores the stored
     * value.
     */
    @DatabaseField(columnName = "voice_extra_gps_collected")
    private boolean mExtraGpsCollected;

    @DatabaseField(columnName = "voice_extra_radio_collected")
    private boolean mExtraRadioCollected;

    public EQVoiceKpi() {
        super(EQService.VOICE, null);
    }

    public EQVoiceKpi(EQServiceMode mode) {
        super(EQService.VOICE, mode);
    }

    public EQVoiceKpiPart getVoiceKpiPart() {
        return mVoiceKpiPart;
    }

    public EQNetworkKpiPart getNetworkInfos() {
        return mNetworkInfos;
    }

    public boolean isExtraGpsCollected() {
        return mExtraGpsCollected;
    }

    public void setExtraGpsCollected(boolean value) {
        mExtraGpsCollected = value;
    }

    public boolean isExtraRadioCollected() {
        return mExtraRadioCollected;
    }

    public void setExtraRadioCollected(boolean value) {
        mExtraRadioCollected = value;
    }

    @Override
    public String toString() {
        // The two flags are primitives, so unlike the parts they are never null in this string.
        return super.toString() + ";"
                + StringUtils2.toStringOrNull(mVoiceKpiPart) + ";"
                + StringUtils2.toStringOrNull(mNetworkInfos) + ";"
                + StringUtils2.toStringOrNull(mExtraGpsCollected) + ";"
                + StringUtils2.toStringOrNull(mExtraRadioCollected);
    }

    /*
     * The result as the client sees it, read from the voice part
     */

    /** @return the key of the call's direction (EQDirection) */
    @Override
    public Integer getCallDirection() {
        return mVoiceKpiPart.getDirection();
    }

    /** @return the session time of the call, in its direction */
    public Long getSessionTime() {
        // Example: a direction equal to INCOMING's key gives the in-session time. Any other key,
        // or a null direction, gives the out-session time. Checking for null first avoids unboxing
        // a null Integer.
        Integer direction = mVoiceKpiPart.getDirection();
        if (direction != null && direction == EQDirection.INCOMING.getKey()) {
            return mVoiceKpiPart.getInSessionTime();
        }
        return mVoiceKpiPart.getOutSessionTime();
    }

    /** @return the time the call was connected */
    @Override
    public Long getSpeechTime() {
        // Uses the aggregated connected time, not the session time chosen above.
        return mVoiceKpiPart.getConnectedTimeAgg();
    }

    /** @return the end id of the call */
    @Override
    public Integer getTerminationCode() {
        return mVoiceKpiPart.getEndId();
    }

    @Override
    public String getRemotePnum() {
        // Returns the phone number stored in the voice part, unchanged.
        return mVoiceKpiPart.getPhoneNumber();
    }
}
