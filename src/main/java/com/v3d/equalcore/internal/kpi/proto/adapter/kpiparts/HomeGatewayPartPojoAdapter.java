/*
 * Maps the home gateway values of a GatewayKpiPart to the HomeGateway message and back. These are
 * the CPE model and firmware, agent uptime, serial and reboot numbers, DNS and IP addresses,
 * memory and CPU load, device counts per connection type and band, and the agent's link figures.
 * Writing builds a new message from a part. Reading writes into a part it is given instead of
 * creating one, and FixedLinePartPojoAdapter fills that same part with the fixed-line values. The
 * caller owns the part and must pass a non-null message and part.
 */
package com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.kpi.part.GatewayKpiPart;
import com.v3d.equalcore.internal.kpi.proto.ProtocolBufferWrapper;

import fr.v3d.model.proto.HomeGateway;

/**
 * Converts the home gateway (CPE) values of a KPI's gateway part to their protocol buffer message and back.
 */
public class HomeGatewayPartPojoAdapter {

    /**
     * @return the message of the part, null when there is no part
     */
    @Nullable
    public HomeGateway generateProtocolBufferFromKpi(@Nullable GatewayKpiPart part) {
        // Null in gives null out. The reading side, by contrast, has no null check and needs both
        // of its arguments.
        if (part == null) {
            return null;
        }
        // Each getter feeds the message field named after it. For example, get5GHzDevices feeds
        // devices_5ghz, and getPLCDevices feeds plc_devices.
        return new HomeGateway.Builder()
                .cpe_model(ProtocolBufferWrapper.getValue(part.getCPEModel()))
                .cpe_firmware_version(ProtocolBufferWrapper.getValue(part.getCPEFirmwareVersion()))
                .agent_uptime(ProtocolBufferWrapper.getValue(part.getAgentUptime()))
                .serial_number(ProtocolBufferWrapper.getValue(part.getSerialNumber()))
                .reboot_number(ProtocolBufferWrapper.getValue(part.getRebootNumber()))
                .primary_dns_server(ProtocolBufferWrapper.getValue(part.getPrimaryDnsServer()))
                .secondary_dns_server(ProtocolBufferWrapper.getValue(part.getSecondaryDnsServer()))
                .ip_address(ProtocolBufferWrapper.getValue(part.getIpAddress()))
                .memory_load(ProtocolBufferWrapper.getValue(part.getMemoryLoad()))
                .cpu_load(ProtocolBufferWrapper.getValue(part.getCpuLoad()))
                .active_devices(ProtocolBufferWrapper.getValue(part.getActiveDevices()))
                .wifi_devices(ProtocolBufferWrapper.getValue(part.getWiFiDevices()))
                .devices_5ghz(ProtocolBufferWrapper.getValue(part.get5GHzDevices()))
                .ethernet_devices(ProtocolBufferWrapper.getValue(part.getEthernetDevices()))
                .plc_devices(ProtocolBufferWrapper.getValue(part.getPLCDevices()))
                .below_rssi_24ghz(ProtocolBufferWrapper.getValue(part.get24GHzBelowRSSI()))
                .above_rssi_low_phy_rate_24ghz(ProtocolBufferWrapper.getValue(part.get24GHzAboveRSSIAndLowPHYRate()))
                .below_rssi_5ghz(ProtocolBufferWrapper.getValue(part.get5GHzBelowRSSI()))
                .above_rssi_low_phy_rate_5ghz(ProtocolBufferWrapper.getValue(part.get5GHzAboveRSSIAndLowPHYRate()))
                .agent_rate(ProtocolBufferWrapper.getValue(part.getAgentRate()))
                .agent_mcs(ProtocolBufferWrapper.getValue(part.getAgentMCS()))
                .agent_rssi(ProtocolBufferWrapper.getValue(part.getAgentRSSI()))
                .agent_band(ProtocolBufferWrapper.getValue(part.getAgentBand()))
                .build();
    }

    /**
     * Sets the values of the message on the gateway part, which the fixed line fills too.
     *
     * @return the part
     */
    @NonNull
    public GatewayKpiPart generateKpiFromProtocolBuffer(@NonNull HomeGateway homeGateway, @NonNull GatewayKpiPart part) {
        // Every message field is written to the part, in the same order as the builder calls
        // above. The fixed-line fields of the part are left for FixedLinePartPojoAdapter.
        part.setCPEModel(ProtocolBufferWrapper.getValue(homeGateway.cpe_model));
        part.setCPEFirmwareVersion(ProtocolBufferWrapper.getValue(homeGateway.cpe_firmware_version));
        part.setAgentUptime(ProtocolBufferWrapper.getValue(homeGateway.agent_uptime));
        part.setSerialNumber(ProtocolBufferWrapper.getValue(homeGateway.serial_number));
        part.setRebootNumber(ProtocolBufferWrapper.getValue(homeGateway.reboot_number));
        part.setPrimaryDnsServer(ProtocolBufferWrapper.getValue(homeGateway.primary_dns_server));
        part.setSecondaryDnsServer(ProtocolBufferWrapper.getValue(homeGateway.secondary_dns_server));
        part.setIpAddress(ProtocolBufferWrapper.getValue(homeGateway.ip_address));
        part.setMemoryLoad(ProtocolBufferWrapper.getValue(homeGateway.memory_load));
        part.setCpuLoad(ProtocolBufferWrapper.getValue(homeGateway.cpu_load));
        part.setActiveDevices(ProtocolBufferWrapper.getValue(homeGateway.active_devices));
        part.setWiFiDevices(ProtocolBufferWrapper.getValue(homeGateway.wifi_devices));
        part.set5GHzDevices(ProtocolBufferWrapper.getValue(homeGateway.devices_5ghz));
        part.setEthernetDevices(ProtocolBufferWrapper.getValue(homeGateway.ethernet_devices));
        part.setPLCDevices(ProtocolBufferWrapper.getValue(homeGateway.plc_devices));
        // Keep the below_rssi and above_rssi_low_phy_rate fields of each band tied to that band's
        // setters: 24ghz to set24GHz and 5ghz to set5GHz. The names are the only thing that pairs
        // them.
        part.set24GHzBelowRSSI(ProtocolBufferWrapper.getValue(homeGateway.below_rssi_24ghz));
        part.set24GHzAboveRSSIAndLowPHYRate(ProtocolBufferWrapper.getValue(homeGateway.above_rssi_low_phy_rate_24ghz));
        part.set5GHzBelowRSSI(ProtocolBufferWrapper.getValue(homeGateway.below_rssi_5ghz));
        part.set5GHzAboveRSSIAndLowPHYRate(ProtocolBufferWrapper.getValue(homeGateway.above_rssi_low_phy_rate_5ghz));
        part.setAgentRate(ProtocolBufferWrapper.getValue(homeGateway.agent_rate));
        // The agent's MCS and RSSI come back through setAgentMcs and setAgentRssi. Their casing
        // differs from the getters getAgentMCS and getAgentRSSI used when writing.
        part.setAgentMcs(ProtocolBufferWrapper.getValue(homeGateway.agent_mcs));
        part.setAgentRssi(ProtocolBufferWrapper.getValue(homeGateway.agent_rssi));
        part.setAgentBand(ProtocolBufferWrapper.getValue(homeGateway.agent_band));
        // Returns the same part it was given, so a caller can pass it straight on to the
        // fixed-line reader.
        return part;
    }
}
