/*
 * Captures the device state at one moment (radio, sim, wifi, battery and technology) as a plain
 * serializable object that is never written to a table. Its time defaults to construction time,
 * and every part starts as an empty instance that a setter may replace. formatKpi returns the
 * ';'-joined string from toString. generateBundle wraps the whole object so it can travel in an
 * Android Bundle.
 */
package com.v3d.equalcore.internal.kpi.base;

import android.os.Bundle;

import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.part.EQBatteryKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQSimKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQTechnologyKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQWiFiKpiPart;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * State of the device (radio, sim, wifi, battery, technology) at the time of an event. Not stored.
 */
public class EQSnapshotKpi implements EQKpiInterface {

    private static final long serialVersionUID = 1;

    /**
     * Milliseconds since the epoch, taken when the object is constructed. setTimeStamp overrides
     * it, for example to match the moment being described.
     */
    private long mTimeStamp = System.currentTimeMillis();
    private EQRadioKpiPart mRadioInfo = new EQRadioKpiPart();
    private EQSimKpiPart mSimInfo = new EQSimKpiPart();
    private EQWiFiKpiPart mWiFiInfo = new EQWiFiKpiPart();
    private EQBatteryKpiPart mBatteryInfo = new EQBatteryKpiPart();
    private EQTechnologyKpiPart mTechnologyInfo = new EQTechnologyKpiPart();

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        mTimeStamp = timeStamp;
    }

    public EQRadioKpiPart getRadioInfo() {
        return mRadioInfo;
    }

    /**
     * These setters accept any value, including null. toString passes each part through
     * StringUtils2.toStringOrNull.
     */
    public void setRadioInfo(EQRadioKpiPart radioInfo) {
        mRadioInfo = radioInfo;
    }

    public EQSimKpiPart getSimInfo() {
        return mSimInfo;
    }

    public void setSimInfo(EQSimKpiPart simInfo) {
        mSimInfo = simInfo;
    }

    public EQWiFiKpiPart getWiFiInfo() {
        return mWiFiInfo;
    }

    public void setWiFiInfo(EQWiFiKpiPart wiFiInfo) {
        mWiFiInfo = wiFiInfo;
    }

    public EQBatteryKpiPart getBatteryInfo() {
        return mBatteryInfo;
    }

    public void setBatteryInfo(EQBatteryKpiPart batteryInfo) {
        mBatteryInfo = batteryInfo;
    }

    public EQTechnologyKpiPart getTechnologyInfo() {
        return mTechnologyInfo;
    }

    public void setTechnologyInfo(EQTechnologyKpiPart technologyInfo) {
        mTechnologyInfo = technologyInfo;
    }

    @Override
    public String formatKpi() {
        return toString();
    }

    @Override
    public Bundle generateBundle() {
        // A reader of the Bundle must use the key "DATA" with getSerializable to get the snapshot
        // back.
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA", this);
        return bundle;
    }

    @Override
    public int getId() {
        // A snapshot is never stored, so it has no row id
        return -1;
    }

    @Override
    public String toString() {
        // Field order is timestamp, radio, sim, wifi, battery, technology. formatKpi returns this
        // same string, so reordering it changes the formatted output.
        return mTimeStamp + ";" + StringUtils2.toStringOrNull(mRadioInfo) + ";" + StringUtils2.toStringOrNull(mSimInfo) + ";"
                + StringUtils2.toStringOrNull(mWiFiInfo) + ";" + StringUtils2.toStringOrNull(mBatteryInfo) + ";"
                + StringUtils2.toStringOrNull(mTechnologyInfo);
    }
}
