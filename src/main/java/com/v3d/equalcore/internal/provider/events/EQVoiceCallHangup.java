package com.v3d.equalcore.internal.provider.events;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.kpi.base.EQVoiceKpi;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;

@SuppressWarnings("unused")
public class EQVoiceCallHangup implements EQKpiEventInterface {

    /**
     * The KPI linked to this event
     */
    private EQVoiceKpi mKpi;

    /**
     * Sim identifier
     */
    private SimIdentifier mSimIdentifier;

    /**
     * Timestamp of this event
     */
    private long mTimeStamp;

    /**
     * kpi carries no annotation. getCallId dereferences it, so a null kpi throws there.
     */
    public EQVoiceCallHangup(EQVoiceKpi kpi, @NonNull SimIdentifier simIdentifier) {
        this.mKpi = kpi;
        this.mSimIdentifier = simIdentifier;
        this.mTimeStamp = System.currentTimeMillis();
    }

    @Override
    public int getEventId() {
        return -1;
    }

    @Override
    public int getIntValue() {
        // This and formatString throw. The data is reachable only through getKpi and getCallId.
        throw new UnsupportedOperationException();
    }

    @Override
    public long getDate() {
        return this.mTimeStamp;
    }

    @Override
    public String formatString() {
        throw new UnsupportedOperationException();
    }

    /**
     * Getter of the KPI
     *
     * @return the KPI
     */
    public EQVoiceKpi getKpi() {
        return this.mKpi;
    }

    /**
     * Getter of the Call Id
     *
     * @return the Call Id
     */
    public long getCallId() {
        // The call id is the scenario id of the linked KPI.
        return this.mKpi.getScenarioId();
    }

    /**
     * Getter of the sim identifier
     *
     * @return the sim identifier
     */
    @NonNull
    public SimIdentifier getSimIdentifier() {
        return this.mSimIdentifier;
    }



}
