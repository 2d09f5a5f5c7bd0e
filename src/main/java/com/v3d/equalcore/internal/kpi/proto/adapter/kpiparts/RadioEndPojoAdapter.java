/*
 * Extends the start radio adapter for the end of a KPI. Each method runs the parent first and then
 * adds the band, served signal, LTE bandwidth, distance from cell, EARFCN, timing advance, source,
 * operator name, and 5G SS RSRP, RSRQ and SINR. Both directions keep the parent's null rules: a
 * null part gives a null message, and any message gives a new part.
 */
package com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.kpi.proto.ProtocolBufferWrapper;

import fr.v3d.model.proto.Radio;

/**
 * Converts the radio part of a KPI at its end to its protocol buffer message and back: the light
 * form of the start, with the cell's band, channel, distance, operator and 5G signal besides.
 */
public class RadioEndPojoAdapter extends RadioBeginLightPartPojoAdapter {

    @Nullable
    @Override
    public Radio generateProtocolBufferFromKpi(@Nullable EQRadioKpiPart part) {
        // The parent returns null only when the part is null, so after this check the part is
        // known to be non-null for the getters below.
        Radio light = super.generateProtocolBufferFromKpi(part);
        if (light == null) {
            return null;
        }
        // Continues from a builder based on the light message, so the start fields are kept and
        // only the end fields are added.
        return light.newBuilder()
                .band(ProtocolBufferWrapper.getValue(part.getProtoBand()))
                .served_signal(ProtocolBufferWrapper.getValue(part.getProtoServedSignal()))
                .lte_bandwidth(ProtocolBufferWrapper.getValue(part.getProtoLteBandWidth()))
                .distance_from_cell(ProtocolBufferWrapper.getValue(part.getProtoDistanceFromCell()))
                .earfcn(ProtocolBufferWrapper.getValue(part.getProtoEarfcn()))
                .timing_advance(ProtocolBufferWrapper.getValue(part.getProtoTimingAdvance()))
                .source(ProtocolBufferWrapper.getValue(part.getProtoSource()))
                .operator_name(ProtocolBufferWrapper.getValue(part.getOperatorName()))
                .nr_ss_rsrp(ProtocolBufferWrapper.getValue(part.getNrSsRsrp()))
                .nr_ss_rsrq(ProtocolBufferWrapper.getValue(part.getNrSsRsrq()))
                .nr_ss_sinr(ProtocolBufferWrapper.getValue(part.getNrSsSinr()))
                .build();
    }

    @NonNull
    @Override
    public EQRadioKpiPart generateKpiFromProtocolBuffer(@Nullable Radio radio) {
        // The parent creates the part and fills the light fields. The end fields are written on
        // top only when a message was given.
        EQRadioKpiPart part = super.generateKpiFromProtocolBuffer(radio);
        if (radio != null) {
            part.setBand(ProtocolBufferWrapper.getValue(radio.band));
            // The served signal is set on the object returned by getRadioKpiPartExtended, not on
            // the part itself.
            part.getRadioKpiPartExtended().setServedSignal(ProtocolBufferWrapper.getValue(radio.served_signal));
            part.setLteBandWidth(ProtocolBufferWrapper.getValue(radio.lte_bandwidth));
            part.setDistanceFromCell(ProtocolBufferWrapper.getValue(radio.distance_from_cell));
            part.setEarfcn(ProtocolBufferWrapper.getValue(radio.earfcn));
            part.setTimingAdvance(ProtocolBufferWrapper.getValue(radio.timing_advance));
            part.setSource(ProtocolBufferWrapper.getValue(radio.source));
            part.setRadioOperatorName(ProtocolBufferWrapper.getValue(radio.operator_name));
            part.setNrSsRsrp(ProtocolBufferWrapper.getValue(radio.nr_ss_rsrp));
            part.setNrSsRsrq(ProtocolBufferWrapper.getValue(radio.nr_ss_rsrq));
            part.setNrSsSinr(ProtocolBufferWrapper.getValue(radio.nr_ss_sinr));
        }
        return part;
    }
}
