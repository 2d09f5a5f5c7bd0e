/*
 * Writes the two fields every KPI message begins with. On read, it creates a blank KPI of the
 * class that the message's service type maps to. KpiPojoAdapterFactory calls the read side for
 * every type that is not scoring, shooter or boot, then fills in the remaining values itself.
 */
package com.v3d.equalcore.internal.kpi.proto.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.internal.enums.EQServiceFactory;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.proto.ProtocolBufferWrapper;

import fr.v3d.model.proto.Kpi;

/**
 * The fields that every KPI message carries: the type of the KPI (the name of its service) and the
 * time the agent created it (the start of its session, in milliseconds).
 */
public class MandatoryKpiPojoAdapter implements KpiProtoAdapter<EQKpiBase, Kpi> {

    @NonNull
    @Override
    public Kpi generateProtocolBufferFromKpi(@NonNull EQKpiBase kpi) {
        return new Kpi.Builder()
                .kpi_type(kpi.getServiceName())
                .created_at_agent_ms(ProtocolBufferWrapper.getValue(kpi.getSessionId()))
                .build();
    }

    /**
     * @return a new KPI of the class of the message's service, with its session
     * @throws KpiPojoAdapterFactory.PojoAdapterException when the type names no service with a KPI
     */
    @NonNull
    @Override
    public EQKpiBase generateKpiFromProtocolBuffer(@NonNull Kpi proto, @Nullable Integer userId) {
        EQKpiBase kpi;
        try {
            // The type string goes through EQService.valueOf, the service factory and a reflective
            // newInstance. A failure at any step, including an unknown name or an object that is
            // not an EQKpiBase, is rethrown as PojoAdapterException.
            kpi = (EQKpiBase) EQServiceFactory.fromService(EQService.valueOf(proto.kpi_type)).getServiceObject().newInstance();
        } catch (Exception e) {
            throw new KpiPojoAdapterFactory.PojoAdapterException("No KPI for type " + proto.kpi_type + " (" + e + ")");
        }
        // The wrapper's value is read only when the field is present, so a message without it
        // leaves the KPI's default session.
        if (proto.created_at_agent_ms != null) {
            kpi.setSessionId(proto.created_at_agent_ms.value);
        }
        return kpi;
    }
}
