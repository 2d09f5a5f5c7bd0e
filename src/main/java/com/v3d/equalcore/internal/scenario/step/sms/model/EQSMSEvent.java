/*
 * Holds one timestamped state of an SMS transfer, the source that reported it, and the battery,
 * radio, WiFi, SIM and GPS parts taken at that time. Every field is final and set only in the
 * constructor. SmsCounter reads just the timestamp and the state.
 */
package com.v3d.equalcore.internal.scenario.step.sms.model;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.kpi.part.EQBatteryKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQSimKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQWiFiKpiPart;

/**
 * One state change of a sent SMS, seen in the SMS database or in the radio log, with the device
 * state at that time.
 */
public class EQSMSEvent {

    public enum Provider { DATABASE, LOG }

    /**
     * SmsCounter takes the earliest TRANSFERING timestamp and the latest TRANSFERED one for its
     * transfer time, and ignores FAILED.
     */
    public enum State { TRANSFERING, TRANSFERED, FAILED }

    private final long timestamp;
    private final int uid;
    @NonNull
    private final Provider provider;
    @NonNull
    private final State state;
    private final EQBatteryKpiPart battery;
    private final EQRadioKpiPart radio;
    private final EQWiFiKpiPart wifi;
    private final EQSimKpiPart sim;
    private final EQGpsKpiPart gps;

    /**
     * Only provider and state are marked NonNull; the five KPI parts are stored exactly as given,
     * with no check.
     */
    public EQSMSEvent(long timestamp, int uid, @NonNull Provider provider, @NonNull State state, EQBatteryKpiPart battery,
                      EQRadioKpiPart radio, EQWiFiKpiPart wifi, EQSimKpiPart sim, EQGpsKpiPart gps) {
        this.timestamp = timestamp;
        this.uid = uid;
        this.provider = provider;
        this.state = state;
        this.battery = battery;
        this.radio = radio;
        this.wifi = wifi;
        this.sim = sim;
        this.gps = gps;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @NonNull
    public Provider getProvider() {
        return provider;
    }

    @NonNull
    public State getState() {
        return state;
    }
}
