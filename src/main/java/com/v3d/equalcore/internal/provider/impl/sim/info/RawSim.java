/*
 * Immutable snapshot of one SIM reading: a status that is never null plus five nullable strings
 * for IMSI, operator label, MCC, MNC and MSISDN, all set once in the constructor and exposed
 * through getters. MCC and MNC are kept as text, so callers such as SimMonitor must parse them
 * into numbers themselves.
 */
package com.v3d.equalcore.internal.provider.impl.sim.info;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.result.enums.EQSimStatus;

/**
 * This class represent the current state of a SIM card
 */
public class RawSim {

    @NonNull
    private final EQSimStatus status;

    @Nullable
    private final String imsi;

    @Nullable
    private final String operatorLabel;

    @Nullable
    private final String mcc;

    @Nullable
    private final String mnc;

    @Nullable
    private final String msisdn;

    public RawSim(@NonNull EQSimStatus simStatus, @Nullable String imsi,
                  @Nullable String operatorLabel, @Nullable String mcc,
                  @Nullable String mnc, @Nullable String msisdn) {

        this.status = simStatus;
        this.imsi = imsi;
        this.operatorLabel = operatorLabel;
        this.mcc = mcc;
        this.mnc = mnc;
        this.msisdn = msisdn;
    }

    @Nullable
    public String getImsi() {
        return imsi;
    }

    @Nullable
    public String getMcc() {
        return mcc;
    }

    @Nullable
    public String getMnc() {
        return mnc;
    }

    @Nullable
    public String getMsisdn() {
        return msisdn;
    }

    @Nullable
    public String getOperatorLabel() {
        return operatorLabel;
    }

    @NonNull
    public EQSimStatus getStatus() {
        return status;
    }

    /**
     * Used in log output; a null field prints as 'null' inside the quotes, because string
     * concatenation renders a null reference as the word null.
     */
    @Override
    public String toString() {
        return "RawSim{" +
                "mSimStatus=" + status +
                ", mImsi='" + imsi + '\'' +
                ", mOperatorLabel='" + operatorLabel + '\'' +
                ", mMcc='" + mcc + '\'' +
                ", mMnc='" + mnc + '\'' +
                ", mMsisdn='" + msisdn + '\'' +
                '}';
    }
}
