/*
 * Maps the Wi-Fi part of a KPI at its start between EQWiFiKpiPart and the Wifi message: type,
 * SSID, BSSID, speed, RSSI, status, bandwidth, frequency, distance, channel and internet service
 * provider. Writing gives null for a null part. Reading always returns a new part and fills it
 * only when a message is given.
 */
package com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.result.enums.EQWiFiStatus;
import com.v3d.equalcore.internal.kpi.part.EQWiFiKpiPart;
import com.v3d.equalcore.internal.kpi.proto.ProtocolBufferWrapper;

import fr.v3d.model.proto.Wifi;

/**
 * Converts the Wi-Fi part of a KPI at its start to its protocol buffer message and back.
 */
public class WifiBeginPojoAdapter {

    /**
     * @return the message of the part, null when there is no part
     */
    @Nullable
    public Wifi generateProtocolBufferFromKpi(@Nullable EQWiFiKpiPart part) {
        if (part == null) {
            return null;
        }
        // The status is sent as its ordinal in EQWiFiStatus and read back against
        // EQWiFiStatus.values(), so both ends rely on the declaration order of that enum.
        return new Wifi.Builder()
                .wifi_type(ProtocolBufferWrapper.getValue(part.getProtoType()))
                .ssid(ProtocolBufferWrapper.getValue(part.getProtoSsid()))
                .bssid(ProtocolBufferWrapper.getValue(part.getProtoBssid()))
                .speed(ProtocolBufferWrapper.getValue(part.getProtoSpeed()))
                .rssi(ProtocolBufferWrapper.getValue(part.getProtoRssi()))
                .wifi_status_id(ProtocolBufferWrapper.getValue(ProtoEnums.ordinal(part.getProtoStatus())))
                .bandwidth(ProtocolBufferWrapper.getValue(part.getProtoBandwidth()))
                .frequency(ProtocolBufferWrapper.getValue(part.getProtoFrequency()))
                .distance(ProtocolBufferWrapper.getValue(part.getProtoDistance()))
                .channel(ProtocolBufferWrapper.getValue(part.getProtoChannel()))
                .internet_service_provider(ProtocolBufferWrapper.getValue(part.getProtoInternetServiceProvider()))
                .build();
    }

    /**
     * @return the part of the message; a missing message gives an empty part
     */
    @NonNull
    public EQWiFiKpiPart generateKpiFromProtocolBuffer(@Nullable Wifi wifi) {
        EQWiFiKpiPart part = new EQWiFiKpiPart();
        if (wifi != null) {
            // The SSID and BSSID are copied as they are, with no lookup or conversion beyond
            // getValue.
            part.setSsid(ProtocolBufferWrapper.getValue(wifi.ssid));
            part.setBssid(ProtocolBufferWrapper.getValue(wifi.bssid));
            part.setSpeed(ProtocolBufferWrapper.getValue(wifi.speed));
            part.setRssi(ProtocolBufferWrapper.getValue(wifi.rssi));
            // A missing or out-of-range status code sets null. With three constants, codes 0 to 2
            // map back, and 3 or -1 give null.
            part.setStatus(ProtoEnums.fromOrdinal(ProtocolBufferWrapper.getValue(wifi.wifi_status_id), EQWiFiStatus.values()));
            // The bandwidth comes back through setBandWidth, with a capital W, while the outgoing
            // getter is getProtoBandwidth.
            part.setBandWidth(ProtocolBufferWrapper.getValue(wifi.bandwidth));
            part.setFrequency(ProtocolBufferWrapper.getValue(wifi.frequency));
            part.setDistance(ProtocolBufferWrapper.getValue(wifi.distance));
            part.setChannel(ProtocolBufferWrapper.getValue(wifi.channel));
            part.setInternetServiceProvider(ProtocolBufferWrapper.getValue(wifi.internet_service_provider));
        }
        return part;
    }
}
