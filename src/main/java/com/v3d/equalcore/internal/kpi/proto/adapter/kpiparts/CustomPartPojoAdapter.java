/*
 * Copies the nine customer slots of a KPI, three doubles, three integers and three strings,
 * between EQCustomKpiPart and the Custom message. Every slot passes through
 * ProtocolBufferWrapper.getValue in both directions, and field numbers match their slot numbers.
 * Unlike most part adapters here, reading gives null for a missing message, so a KPI without a
 * custom part stays without one after a round trip.
 */
package com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.kpi.part.EQCustomKpiPart;
import com.v3d.equalcore.internal.kpi.proto.ProtocolBufferWrapper;

import fr.v3d.model.proto.Custom;

/**
 * Converts the customer values of a KPI to their protocol buffer message and back.
 */
public class CustomPartPojoAdapter {

    /**
     * @return the message of the part, null when there is no part
     */
    @Nullable
    public Custom generateProtocolBufferFromKpi(@Nullable EQCustomKpiPart part) {
        if (part == null) {
            return null;
        }
        // Slot n of each type goes to the message field with the same type and number. Swapping
        // two lines of the same type would exchange customer values without any compile error.
        return new Custom.Builder()
                .custom_double_1(ProtocolBufferWrapper.getValue(part.getCustomDouble1()))
                .custom_double_2(ProtocolBufferWrapper.getValue(part.getCustomDouble2()))
                .custom_double_3(ProtocolBufferWrapper.getValue(part.getCustomDouble3()))
                .custom_integer_1(ProtocolBufferWrapper.getValue(part.getCustomInteger1()))
                .custom_integer_2(ProtocolBufferWrapper.getValue(part.getCustomInteger2()))
                .custom_integer_3(ProtocolBufferWrapper.getValue(part.getCustomInteger3()))
                .custom_string_1(ProtocolBufferWrapper.getValue(part.getCustomString1()))
                .custom_string_2(ProtocolBufferWrapper.getValue(part.getCustomString2()))
                .custom_string_3(ProtocolBufferWrapper.getValue(part.getCustomString3()))
                .build();
    }

    /**
     * @return the part of the message, null when there is no message (a KPI may have no custom part)
     */
    @Nullable
    public EQCustomKpiPart generateKpiFromProtocolBuffer(@Nullable Custom custom) {
        // Returning null rather than an empty part keeps a KPI that was sent without a Custom
        // message free of a custom part.
        if (custom == null) {
            return null;
        }
        // The nine setters mirror the nine builder calls above. A slot added on one side needs its
        // twin on the other, or it is lost on the round trip.
        EQCustomKpiPart part = new EQCustomKpiPart();
        part.setCustomDouble1(ProtocolBufferWrapper.getValue(custom.custom_double_1));
        part.setCustomDouble2(ProtocolBufferWrapper.getValue(custom.custom_double_2));
        part.setCustomDouble3(ProtocolBufferWrapper.getValue(custom.custom_double_3));
        part.setCustomInteger1(ProtocolBufferWrapper.getValue(custom.custom_integer_1));
        part.setCustomInteger2(ProtocolBufferWrapper.getValue(custom.custom_integer_2));
        part.setCustomInteger3(ProtocolBufferWrapper.getValue(custom.custom_integer_3));
        part.setCustomString1(ProtocolBufferWrapper.getValue(custom.custom_string_1));
        part.setCustomString2(ProtocolBufferWrapper.getValue(custom.custom_string_2));
        part.setCustomString3(ProtocolBufferWrapper.getValue(custom.custom_string_3));
        return part;
    }
}
