/*
 * Maps the position and postal address of a KPI between EQGpsKpiPart and the Gps message. Writing
 * passes a null part through as null. Reading always returns a new part and fills it only when a
 * message is given.
 */
package com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;
import com.v3d.equalcore.internal.kpi.proto.ProtocolBufferWrapper;

import fr.v3d.model.proto.Gps;

/**
 * Converts the GPS part of a KPI to its protocol buffer message and back.
 */
public class GpsPojoAdapter {

    /**
     * @return the message of the part, null when there is no part
     */
    @Nullable
    public Gps generateProtocolBufferFromKpi(@Nullable EQGpsKpiPart part) {
        if (part == null) {
            return null;
        }
        // Latitude and longitude are read out through the part's proto getters, but reading sets
        // them back with setLatitude and setLongitude. The two directions therefore use different
        // accessors for the same values.
        return new Gps.Builder()
                .gps_lat(ProtocolBufferWrapper.getValue(part.getProtoLatitude()))
                .gps_lon(ProtocolBufferWrapper.getValue(part.getProtoLongitude()))
                .address(ProtocolBufferWrapper.getValue(part.getAddress()))
                .city(ProtocolBufferWrapper.getValue(part.getCity()))
                .zip_code(ProtocolBufferWrapper.getValue(part.getZipCode()))
                .country_code(ProtocolBufferWrapper.getValue(part.getCountryCode()))
                .build();
    }

    /**
     * @return the part of the message; a missing message gives a part with no position
     */
    @NonNull
    public EQGpsKpiPart generateKpiFromProtocolBuffer(@Nullable Gps gps) {
        EQGpsKpiPart part = new EQGpsKpiPart();
        if (gps != null) {
            // Each message field has exactly one setter here. A field added to Gps needs a line in
            // this block and one in the builder above to survive a round trip.
            part.setLatitude(ProtocolBufferWrapper.getValue(gps.gps_lat));
            part.setLongitude(ProtocolBufferWrapper.getValue(gps.gps_lon));
            part.setAddress(ProtocolBufferWrapper.getValue(gps.address));
            part.setCity(ProtocolBufferWrapper.getValue(gps.city));
            part.setZipCode(ProtocolBufferWrapper.getValue(gps.zip_code));
            part.setCountryCode(ProtocolBufferWrapper.getValue(gps.country_code));
        }
        return part;
    }
}
