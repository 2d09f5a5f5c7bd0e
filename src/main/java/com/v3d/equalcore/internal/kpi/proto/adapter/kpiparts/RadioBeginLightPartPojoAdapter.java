/*
 * Maps the serving-cell radio values of a KPI between EQRadioKpiPart and the Radio message:
 * technology, MCC, MNC, cell id, LAC, RSSI, network and data states, and timestamp.
 * RadioEndPojoAdapter extends both methods by calling them first and then adding its own fields,
 * so any change here also changes the end form. Writing gives null for a null part, and reading
 * always returns a new part.
 */
package com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.result.enums.EQDataStatus;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkStatus;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.kpi.proto.ProtocolBufferWrapper;

import fr.v3d.model.proto.Radio;

/**
 * Converts the radio part of a KPI at its start to its protocol buffer message and back: the
 * light form, with the serving cell, its signal and the network states only.
 */
public class RadioBeginLightPartPojoAdapter {

    /**
     * @return the message of the part, null when there is no part
     */
    @Nullable
    public Radio generateProtocolBufferFromKpi(@Nullable EQRadioKpiPart part) {
        if (part == null) {
            return null;
        }
        // The technology is sent as its key, but its norm and the network and data states are sent
        // as enum ordinals through ProtoEnums.ordinal. Two different code schemes therefore share
        // one message.
        return new Radio.Builder()
                .techno_id(ProtocolBufferWrapper.getValue(part.getProtoTechnologyKey()))
                .techno_norm_id(ProtocolBufferWrapper.getValue(ProtoEnums.ordinal(part.getProtoTechnologyNorm())))
                .mcc(ProtocolBufferWrapper.getValue(part.getProtoMcc()))
                .mnc(ProtocolBufferWrapper.getValue(part.getProtoMnc()))
                .cell_id(ProtocolBufferWrapper.getValue(part.getProtoCid()))
                .lac(ProtocolBufferWrapper.getValue(part.getProtoLac()))
                .rssi_dbm(ProtocolBufferWrapper.getValue(part.getProtoRssiDbm()))
                .net_state_id(ProtocolBufferWrapper.getValue(ProtoEnums.ordinal(part.getProtoNetState())))
                .data_state_id(ProtocolBufferWrapper.getValue(ProtoEnums.ordinal(part.getProtoDataState())))
                .timestamp(ProtocolBufferWrapper.getValue(part.getTimestamp()))
                .build();
    }

    /**
     * @return the part of the message; a missing message gives an empty part
     */
    @NonNull
    public EQRadioKpiPart generateKpiFromProtocolBuffer(@Nullable Radio radio) {
        EQRadioKpiPart part = new EQRadioKpiPart();
        if (radio != null) {
            // A technology key that matches no EQNetworkType, or a missing one, sets null as the
            // technology.
            part.setTechnology(ProtoEnums.networkTypeFromKey(ProtocolBufferWrapper.getValue(radio.techno_id)));
            part.setMcc(ProtocolBufferWrapper.getValue(radio.mcc));
            part.setMnc(ProtocolBufferWrapper.getValue(radio.mnc));
            part.setCid(ProtocolBufferWrapper.getValue(radio.cell_id));
            part.setLac(ProtocolBufferWrapper.getValue(radio.lac));
            part.setRssiDbm(ProtocolBufferWrapper.getValue(radio.rssi_dbm));
            // The states are read back against EQNetworkStatus.values() and EQDataStatus.values(),
            // so both ends depend on those enums keeping their declaration order. A code outside
            // the range sets null.
            part.setNetState(ProtoEnums.fromOrdinal(ProtocolBufferWrapper.getValue(radio.net_state_id), EQNetworkStatus.values()));
            part.setDataState(ProtoEnums.fromOrdinal(ProtocolBufferWrapper.getValue(radio.data_state_id), EQDataStatus.values()));
            part.setTimestamp(ProtocolBufferWrapper.getValue(radio.timestamp));
        }
        return part;
    }
}
