/*
 * Maps the SIM part of a KPI between EQSimKpiPart and the Sim message: its status, MCC, MNC,
 * MSISDN, IMSI, data, message and voice preferences, slot number and operator label. Writing gives
 * null for a null part. Reading always returns a new part and fills it only from a non-null
 * message.
 */
package com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.result.enums.EQSimStatus;
import com.v3d.equalcore.internal.kpi.part.EQSimKpiPart;
import com.v3d.equalcore.internal.kpi.proto.ProtocolBufferWrapper;

import fr.v3d.model.proto.Sim;

/**
 * Converts the SIM part of a KPI to its protocol buffer message and back.
 */
public class SimPojoAdapter {

    /**
     * @return the message of the part, null when there is no part
     */
    @Nullable
    public Sim generateProtocolBufferFromKpi(@Nullable EQSimKpiPart part) {
        if (part == null) {
            return null;
        }
        // The status is sent as its enum ordinal through ProtoEnums.ordinal, so its code follows
        // the declaration order of EQSimStatus.
        return new Sim.Builder()
                .sim_status_id(ProtocolBufferWrapper.getValue(ProtoEnums.ordinal(part.getProtoStatus())))
                .mcc(ProtocolBufferWrapper.getValue(part.getProtoMcc()))
                .mnc(ProtocolBufferWrapper.getValue(part.getProtoMnc()))
                .msisdn(ProtocolBufferWrapper.getValue(part.getProtoMsisdn()))
                .imsi(ProtocolBufferWrapper.getValue(part.getProtoImsi()))
                .user_preference_data(ProtocolBufferWrapper.getValue(part.getProtoUserPreferenceData()))
                .user_preference_message(ProtocolBufferWrapper.getValue(part.getProtoUserPreferenceMessage()))
                .user_preference_voice(ProtocolBufferWrapper.getValue(part.getProtoUserPreferenceVoice()))
                .slot_number(ProtocolBufferWrapper.getValue(part.getSlotNumber()))
                .operator_label(ProtocolBufferWrapper.getValue(part.getOperatorLabel()))
                .build();
    }

    /**
     * @return the part of the message; a missing message gives an empty part
     */
    @NonNull
    public EQSimKpiPart generateKpiFromProtocolBuffer(@Nullable Sim sim) {
        EQSimKpiPart part = new EQSimKpiPart();
        if (sim != null) {
            // A status code outside the range of EQSimStatus, or a missing one, sets null. With
            // four constants, for instance, a code of 4 reads back as null.
            part.setStatus(ProtoEnums.fromOrdinal(ProtocolBufferWrapper.getValue(sim.sim_status_id), EQSimStatus.values()));
            part.setMcc(ProtocolBufferWrapper.getValue(sim.mcc));
            part.setMnc(ProtocolBufferWrapper.getValue(sim.mnc));
            part.setMsisdn(ProtocolBufferWrapper.getValue(sim.msisdn));
            part.setImsi(ProtocolBufferWrapper.getValue(sim.imsi));
            // The three user preferences for data, message and voice stay as separate fields, in
            // the same order on both sides.
            part.setUserPreferenceData(ProtocolBufferWrapper.getValue(sim.user_preference_data));
            part.setUserPreferenceMessage(ProtocolBufferWrapper.getValue(sim.user_preference_message));
            part.setUserPreferenceVoice(ProtocolBufferWrapper.getValue(sim.user_preference_voice));
            // The slot number and operator label are read out with plain getters rather than proto
            // getters, and they are set back directly here.
            part.setSlotNumber(ProtocolBufferWrapper.getValue(sim.slot_number));
            part.setOperatorLabel(ProtocolBufferWrapper.getValue(sim.operator_label));
        }
        return part;
    }
}
