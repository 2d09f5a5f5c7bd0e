/*
 * Stores one time-based measure period as a "tbm_kpi" row linked to one EQTbmKpiPart, and exposes
 * it through the RAT, DAT and battery data views. Those view getters read the base's
 * start-of-period state (technology, radio, battery, wifi) and the sim info. They convert enums
 * into codes or names, returning UNKNOWN or null when a piece is missing. clone is supported so
 * callers can take a copy of the KPI.
 */
package com.v3d.equalcore.internal.kpi.base;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.result.data.full.EQTbmBatteryData;
import com.v3d.equalcore.external.manager.result.data.full.EQTbmDATData;
import com.v3d.equalcore.external.manager.result.data.full.EQTbmRATData;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.part.EQTbmKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQTechnologyKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQWiFiKpiPart;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.utils.EnumConverter;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI of the tbm measure, stored in the "tbm_kpi" table.
 */
@DatabaseTable(tableName = "tbm_kpi")
public class EQTbmKpi extends EQKpiBase implements EQTbmRATData, EQTbmDATData, EQTbmBatteryData, Cloneable {

    private static final long serialVersionUID = 1;

    @DatabaseField(columnName = "tbm_tbm_kpi_part", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQTbmKpiPart mTbmKpiPart = new EQTbmKpiPart();

    public EQTbmKpi() {
        super(null, null);
    }

    public EQTbmKpi(EQServiceMode mode) {
        super(null, mode);
    }

    public EQTbmKpiPart getTbmKpiPart() {
        return mTbmKpiPart;
    }

    @Override
    public String toString() {
        return super.toString() + ";"
                + StringUtils2.toStringOrNull(mTbmKpiPart);
    }

    /**
     * @return the server id of the event that triggered the measure, -1 when none did
     */
    @Override
    public int getEventId() {
        // Example: a trigger whose server id is 12 gives 12, and no trigger at all gives -1.
        // getEventTriggerId is read twice, so the result assumes it does not change between the
        // two calls.
        return getEventTriggerId() != null ? getEventTriggerId().getServerId() : -1;
    }

    /**
     * Unlike the other constructors, this one sets the service and leaves the mode null.
     */
    public EQTbmKpi(EQService service) {
        super(service, null);
    }

    /** @return the length of the period, as the monitoring sets it on its TBM part */
    @Override
    public long getDuration() {
        // Reads the TBM part rather than any duration held by the base, so the part's value is the
        // one reported.
        return mTbmKpiPart.getDuration();
    }

    /*
     * The TBM result as the cubes read it: the state at the start of the period
     */

    public EQWiFiKpiPart getWiFiBegin() {
        return getWifiInfoStart();
    }

    /** @return the generation of the bearer at the start of the period */
    @Override
    public EQNetworkGeneration getAggBearerRadio() {
        // Two fallbacks apply: no start technology, or a technology without a bearer, both give
        // UNKNOWN rather than null.
        EQTechnologyKpiPart technology = getTechnologyStart();
        if (technology != null && technology.getTechnologyBearer() != null) {
            return technology.getTechnologyBearer().getGeneration();
        }
        return EQNetworkGeneration.UNKNOWN;
    }

    /** @return the code of the network status at the start of the period */
    @Override
    public Long getNetstat() {
        // Null is handled in two steps. No start radio gives null without calling the converter,
        // and a null result from the converter also gives null. Otherwise the Integer is widened,
        // e.g. 3 becomes 3L.
        Integer code = getRadioBegin() != null ? EnumConverter.networkStatusToCode(getRadioBegin().getNetState()) : null;
        return code != null ? code.longValue() : null;
    }

    /** @return the code of the data state at the start of the period */
    @Override
    public Integer getDataState() {
        // Same null handling as getNetstat, but the code is returned as an Integer without
        // widening.
        return getRadioBegin() != null ? EnumConverter.dataStatusToCode(getRadioBegin().getDataState()) : null;
    }

    @Override
    public Integer getSimSlotId() {
        // Reads getSimInfos rather than a start-of-period snapshot, and returns null when there is
        // no sim info.
        return getSimInfos() != null ? getSimInfos().getSlotNumber() : null;
    }

    /** @return the name of the battery status at the start of the period */
    @Override
    public String getBatteryStatus() {
        // Returns the enum constant's declared name. It gives null when either the start battery
        // info or its level status is missing.
        return getBatteryInfoStart() != null && getBatteryInfoStart().getBatteryLevelStatus() != null
                ? getBatteryInfoStart().getBatteryLevelStatus().name() : null;
    }


    @Override
    public EQTbmKpi clone() {
        try {
            // The cast is needed because super.clone returns a wider type, and the covariant
            // return type spares callers that cast. CloneNotSupportedException is checked, so it
            // is rethrown wrapped in an unchecked IllegalStateException.
            return (EQTbmKpi) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
