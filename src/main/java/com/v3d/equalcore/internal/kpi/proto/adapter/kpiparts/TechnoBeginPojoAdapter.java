/*
 * Maps the bearer technology of a KPI to the Techno message and back. Writing takes the whole KPI
 * and asks the overridable getPart for the technology part, which here is the start part, so
 * TechnoEndPojoAdapter reuses the writing code by overriding only getPart. Reading ignores the KPI
 * and builds a new part from the message alone.
 */
package com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.part.EQTechnologyKpiPart;
import com.v3d.equalcore.internal.kpi.proto.ProtocolBufferWrapper;

import fr.v3d.model.proto.Techno;

/**
 * Converts the technology of a KPI at its start to its protocol buffer message and back.
 */
public class TechnoBeginPojoAdapter {

    /**
     * @return the technology part that this adapter reads
     */
    @Nullable
    protected EQTechnologyKpiPart getPart(@NonNull EQKpiBase kpi) {
        return kpi.getTechnologyStart();
    }

    /**
     * @return the message of the part, null when the KPI has no part
     */
    @Nullable
    public Techno generateProtocolBufferFromKpi(@NonNull EQKpiBase kpi) {
        EQTechnologyKpiPart part = getPart(kpi);
        if (part == null) {
            return null;
        }
        // The bearer is sent as its key, and its norm as an enum ordinal.
        return new Techno.Builder()
                .techno_id(ProtocolBufferWrapper.getValue(part.getProtoTechnologyBearerKey()))
                .techno_norm_id(ProtocolBufferWrapper.getValue(ProtoEnums.ordinal(part.getProtoTechnologyBearerNorm())))
                .build();
    }

    /**
     * @return the part of the message; a missing or unknown technology gives UNKNOWN
     */
    @NonNull
    public EQTechnologyKpiPart generateKpiFromProtocolBuffer(@Nullable Techno techno) {
        EQTechnologyKpiPart part = new EQTechnologyKpiPart();
        // A null message and a key that matches no EQNetworkType both pass null to
        // setTechnologyBearer.
        part.setTechnologyBearer(ProtoEnums.networkTypeFromKey(techno != null ? ProtocolBufferWrapper.getValue(techno.techno_id) : null));
        return part;
    }
}
