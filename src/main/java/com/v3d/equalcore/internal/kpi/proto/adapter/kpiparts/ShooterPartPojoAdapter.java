/*
 * Maps a ShooterKpiPart to the Shooter message and back: its termination id and code message,
 * direction, sid, session time, service access, source IP and port, and GeoIP AS. Writing gives
 * null for a null part. Reading always returns a new part and fills it only from a non-null
 * message.
 */
package com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.kpi.part.ShooterKpiPart;
import com.v3d.equalcore.internal.kpi.proto.ProtocolBufferWrapper;

import fr.v3d.model.proto.Shooter;

/**
 * Converts the shooter part of a KPI to the shooter message of its mscore and back. The score
 * module travels beside it, in the mscore.
 */
public class ShooterPartPojoAdapter {

    /**
     * @return the message of the part, null when there is no part
     */
    @Nullable
    public Shooter generateProtocolBufferFromKpi(@Nullable ShooterKpiPart part) {
        if (part == null) {
            return null;
        }
        // The end id and termination code go to the terminaison_id and terminaison_codemsg fields,
        // whose spelling must stay as the message defines it.
        return new Shooter.Builder()
                .terminaison_id(ProtocolBufferWrapper.getValue(part.getEndId()))
                .terminaison_codemsg(ProtocolBufferWrapper.getValue(part.getTerminaisonCode()))
                .direction(ProtocolBufferWrapper.getValue(part.getDirection()))
                .sid(ProtocolBufferWrapper.getValue(part.getSid()))
                .session_time(ProtocolBufferWrapper.getValue(part.getSessionTime()))
                .service_access(ProtocolBufferWrapper.getValue(part.getServiceAccess()))
                .ip_port_source(ProtocolBufferWrapper.getValue(part.getProtoIpPortSource()))
                .geo_ip_as(ProtocolBufferWrapper.getValue(part.getProtoGeoIpAs()))
                .build();
    }

    /**
     * @return the part of the message; a missing message gives an empty part
     */
    @NonNull
    public ShooterKpiPart generateKpiFromProtocolBuffer(@Nullable Shooter shooter) {
        ShooterKpiPart part = new ShooterKpiPart();
        if (shooter != null) {
            // Each setter mirrors one builder call above, in the same order. A field added to only
            // one side is dropped on the round trip.
            part.setEndId(ProtocolBufferWrapper.getValue(shooter.terminaison_id));
            part.setTerminaisonCode(ProtocolBufferWrapper.getValue(shooter.terminaison_codemsg));
            part.setDirection(ProtocolBufferWrapper.getValue(shooter.direction));
            part.setSid(ProtocolBufferWrapper.getValue(shooter.sid));
            part.setSessionTime(ProtocolBufferWrapper.getValue(shooter.session_time));
            part.setServiceAccess(ProtocolBufferWrapper.getValue(shooter.service_access));
            // The source IP and port and the GeoIP AS are read out through proto getters, but they
            // are set back with setIpPortSource and setGeoIpAs.
            part.setIpPortSource(ProtocolBufferWrapper.getValue(shooter.ip_port_source));
            part.setGeoIpAs(ProtocolBufferWrapper.getValue(shooter.geo_ip_as));
        }
        return part;
    }
}
