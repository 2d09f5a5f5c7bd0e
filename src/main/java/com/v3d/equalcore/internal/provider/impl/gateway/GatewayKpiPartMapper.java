package com.v3d.equalcore.internal.provider.impl.gateway;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.gateway.model.abstracts.GatewayAPI;
import com.v3d.android.library.gateway.model.raw.RawGateway;
import com.v3d.android.library.gateway.model.raw.RawGatewayDataStatus;
import com.v3d.android.library.gateway.model.raw.RawGatewayDevice;
import com.v3d.android.library.gateway.model.raw.RawGatewayInformation;
import com.v3d.android.library.gateway.model.raw.RawGatewayStatus;
import com.v3d.android.library.gateway.model.raw.RawWirelessInformation;
import com.v3d.equalcore.external.manager.result.enums.LineType;
import com.v3d.equalcore.internal.kpi.part.GatewayKpiPart;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Utility class to change a {@link RawGateway} information into a {@link GatewayKpiPart}.
 */
public class GatewayKpiPartMapper {

    /**
     * Default RSSI threshold for 2.4 GHz
     */
    private final static long RSSI_THRESHOLD_24GHZ_STATIC = -70;

    /**
     * Default RSSI threshold for 5 GHz
     */
    private final static long RSSI_THRESHOLD_5GHZ_STATIC = -70;

    /**
     * Default PhyRate threshold for 2.4 GHz
     * If lower than this value, we will consider it as low PhyRate
     */
    private final static long PHYRATE_THRESHOLD_24GHZ_STATIC = 30;

    /**
     * Default PhyRate threshold for 5 GHz
     * If lower than this value, we will consider it as low PhyRate
     */
    private final static long PHYRATE_THRESHOLD_5GHZ_STATIC = 40;

    /**
     * A null threshold falls back to the matching default in its getter, so a partly configured
     * mapper still works.
     */
    @Nullable
    private final Long rssiThreshold24GHz;

    @Nullable
    private final Long rssiThreshold5GHz;

    @Nullable
    private final Long phyRateThreshold24GHz;

    @Nullable
    private final Long phyRateThreshold5GHz;

    public GatewayKpiPartMapper() {
        this(RSSI_THRESHOLD_24GHZ_STATIC, RSSI_THRESHOLD_5GHZ_STATIC,
                PHYRATE_THRESHOLD_24GHZ_STATIC, PHYRATE_THRESHOLD_5GHZ_STATIC);
    }

    public GatewayKpiPartMapper(@Nullable Long rssiThreshold24GHz, @Nullable Long rssiThreshold5GHz,
                                @Nullable Long phyRateThreshold24GHz, @Nullable Long phyRateThreshold5GHz) {
        this.rssiThreshold24GHz = rssiThreshold24GHz;
        this.rssiThreshold5GHz = rssiThreshold5GHz;
        this.phyRateThreshold24GHz = phyRateThreshold24GHz;
        this.phyRateThreshold5GHz = phyRateThreshold5GHz;
    }

    /**
     * Generates a {@link GatewayKpiPart} from the information contained on the received {@link RawGateway} status and devices.
     * When an agent IP address is given, the agent information is taken from the device having this address.
     *
     * @param rawGateway     Gateway containing data to use for filling the KpiPart.
     * @param agentIpAddress IP address of the agent, may be null
     * @return A KpiPart containing the information from the gateway.
     * @see #findByIpAddress(List, String)
     */
    @NonNull
    public GatewayKpiPart toKpiPart(@Nullable RawGateway rawGateway,
                                    @Nullable String agentIpAddress) {

        GatewayKpiPart result = new GatewayKpiPart();

        // A null gateway yields an empty part rather than null, so callers can copy it without a
        // check.
        if (rawGateway == null)
            return result;

        // Information data
        final RawGatewayInformation information = rawGateway.getInformation();

        result.setCPEModel(information.getModel());
        result.setCPEFirmwareVersion(information.getFirmwareVersion());
        result.setAgentUptime(information.getUptime());

        result.setSerialNumber(information.getSerialNumber());
        result.setRebootNumber(information.getRebootNumber());

        final RawGatewayInformation.RawLineType rawLineType = information.getLineType();
        // The line type stays unset when the gateway reports none. Raw values with no counterpart
        // map to UNKNOWN.
        if (rawLineType != null) {
            result.setLineType(toLineType(rawLineType));
        }

        result.setPrimaryDnsServer(information.getPrimaryDnsServer());
        result.setSecondaryDnsServer(information.getSecondaryDnsServer());
        result.setIpAddress(information.getIpAddress());

        // Status data
        RawGatewayStatus status = rawGateway.getStatus();
        if (status != null) {
            final RawGatewayDataStatus rx = status.getRxGatewayDataStatus();
            if (rx != null) {
                // Available bandwidth is divided by 1000 with integer division, so for example
                // 20500 gives 20. A null stays null instead of failing on unboxing.
                result.setRxBandwidth(rx.getAvailableBandwidth() == null ? null : rx.getAvailableBandwidth() / 1000L);
                result.setRxLineSpeed(rx.getLineSpeed());
                result.setRxLoadInPercent(rx.getLoadInPercent());
                result.setRxPacketsErrors(rx.getPacketsErrors());
                result.setRxPacketsDiscards(rx.getPacketsDiscards());
            }

            final RawGatewayDataStatus tx = status.getTxGatewayDataStatus();
            if (tx != null) {
                result.setTxBandwidth(tx.getAvailableBandwidth() == null ? null : tx.getAvailableBandwidth() / 1000L);
                result.setTxLineSpeed(tx.getLineSpeed());
                result.setTxLoadInPercent(tx.getLoadInPercent());
                result.setTxPacketsErrors(tx.getPacketsErrors());
                result.setTxPacketsDiscards(tx.getPacketsDiscards());
            }

            result.setMemoryLoad(status.getMemoryLoad());
            result.setCpuLoad(status.getCpuLoad());

            result.setLocalCRC(status.getLocalCRC());
            result.setRemoteCRC(status.getRemoteCRC());
            result.setLocalHEC(status.getLocalHEC());
            result.setRemoteHEC(status.getRemoteHEC());
        }

        // Devices data
        List<RawGatewayDevice> devices = rawGateway.getDevices();
        if (devices != null) {

            // Band filters run on the WiFi devices only, so a device of another link type is never
            // counted in a band.
            List<RawGatewayDevice> wiFiDevices = filterByLinkType(devices, RawGatewayDevice.LinkType.WIFI);
            List<RawGatewayDevice> devices5ghz = filterByBand(wiFiDevices, RawWirelessInformation.Band.BAND_5GHz);
            List<RawGatewayDevice> devices24ghz = filterByBand(wiFiDevices, RawWirelessInformation.Band.BAND_2_4GHz);
            List<RawGatewayDevice> ethernetDevices = filterByLinkType(devices, RawGatewayDevice.LinkType.ETHERNET);
            List<RawGatewayDevice> plcDevices = filterByLinkType(devices, RawGatewayDevice.LinkType.PLC);

            // Both RSSI comparisons are strict, so a device exactly at the threshold falls in
            // neither bucket, and a null RSSI falls in none. With -70, a device at -71 counts as
            // below, -70 counts nowhere, and -65 counts as low PHY rate only if its rate is under
            // the threshold (for example 29 < 30 at 2.4 GHz).
            List<RawGatewayDevice> devices24ghzBelowRssi = filterByRssiBelow(devices24ghz, getRssiThreshold24GHz());
            List<RawGatewayDevice> devices24ghzAboveLowPhyRate = filterByPhyRateBelow(filterByRssiAbove(devices24ghz, getRssiThreshold24GHz()), getPhyRateThreshold24GHz());
            List<RawGatewayDevice> devices5ghzBelowRssi = filterByRssiBelow(devices5ghz, getRssiThreshold5GHz());
            List<RawGatewayDevice> devices5ghzAboveLowPhyRate = filterByPhyRateBelow(filterByRssiAbove(devices5ghz, getRssiThreshold5GHz()), getPhyRateThreshold5GHz());

            // Active devices counts every device, whatever its link type. The other counts are
            // subsets of it.
            result.setActiveDevices(devices.size());
            result.setWiFiDevices(wiFiDevices.size());
            result.set5GHzDevices(devices5ghz.size());
            result.setEthernetDevices(ethernetDevices.size());
            result.setPLCDevices(plcDevices.size());

            result.set24GHzBelowRSSI(devices24ghzBelowRssi.size());
            result.set24GHzAboveRSSIAndLowPHYRate(devices24ghzAboveLowPhyRate.size());
            result.set5GHzBelowRSSI(devices5ghzBelowRssi.size());
            result.set5GHzAboveRSSIAndLowPHYRate(devices5ghzAboveLowPhyRate.size());

            // The agent is the first device whose address equals the given IP exactly. Without an
            // IP, or without a match, the agent fields stay unset.
            if (agentIpAddress != null) {
                RawGatewayDevice agentDevice = findByIpAddress(devices, agentIpAddress);
                if (agentDevice != null) {
                    RawWirelessInformation agentWifiInfo = agentDevice.getWirelessInformation();
                    if (agentWifiInfo != null) {
                        result.setAgentRate(agentWifiInfo.getRate());
                        result.setAgentMcs(agentWifiInfo.getMCS());
                        result.setAgentRssi(agentWifiInfo.getRSSI());
                        result.setAgentBand(agentWifiInfo.getBand().getValue());
                    }
                }
            }
        }

        // A null map leaves the count unset, which is distinct from a count of zero.
        Map<GatewayAPI, Exception> failedCalls = rawGateway.getFailedAPICalls();
        if (failedCalls != null) {
            result.setNumberOfAPIFailedCalls(failedCalls.size());
        }

        return result;
    }

    /**
     * Safely return RSSI threshold for 2.4 GHz
     */
    @VisibleForTesting
    long getRssiThreshold24GHz() {
        // The fallback only applies when null was passed to the four-argument constructor. The
        // no-argument constructor already passes the defaults.
        return rssiThreshold24GHz != null ? rssiThreshold24GHz : RSSI_THRESHOLD_24GHZ_STATIC;
    }

    /**
     * Safely return RSSI threshold for 5 GHz
     */
    long getRssiThreshold5GHz() {
        return rssiThreshold5GHz != null ? rssiThreshold5GHz : RSSI_THRESHOLD_5GHZ_STATIC;
    }

    /**
     * Safely return PhyRate threshold for 2.4 GHz
     * If lower than this value, we will consider it as low PhyRate
     */
    @VisibleForTesting
    long getPhyRateThreshold24GHz() {
        return phyRateThreshold24GHz != null ? phyRateThreshold24GHz : PHYRATE_THRESHOLD_24GHZ_STATIC;
    }

    /**
     * Safely return PhyRate threshold for 5 GHz
     * If lower than this value, we will consider it as low PhyRate
     */
    @VisibleForTesting
    long getPhyRateThreshold5GHz() {
        return phyRateThreshold5GHz != null ? phyRateThreshold5GHz : PHYRATE_THRESHOLD_5GHZ_STATIC;
    }

    /**
     * Simple method that will check what kind of line has been used when doing the capture and return
     * the corresponding LineType
     *
     * @param rawLineType Received type
     * @return LineType of the existing KPI
     */
    @NonNull
    private LineType toLineType(@NonNull RawGatewayInformation.RawLineType rawLineType) {
        // Raw types without a LineType counterpart fall back to UNKNOWN instead of failing.
        switch (rawLineType) {
            case FTTH:
                return LineType.FTTH;
            case XDSL:
                return LineType.XDSL;
            case FTTLA:
                return LineType.FTTLA;
            case ADSL:
                return LineType.ADSL;
            case ADSL2:
                return LineType.ADSL2;
            case ADSL2PLUS:
                return LineType.ADSL2PLUS;
            case VDSL:
                return LineType.VDSL;
            case VDSL2:
                return LineType.VDSL2;
            default:
                return LineType.UNKNOWN;
        }
    }

    /**
     * Generate a list of all {@link RawGatewayDevice} matching the requested link type
     *
     * @param devices  list of devices to filter
     * @param linkType Criteria to select devices
     * @return a list of the devices matching the specific search
     */
    @NonNull
    @VisibleForTesting
    List<RawGatewayDevice> filterByLinkType(@NonNull List<RawGatewayDevice> devices,
                                            @NonNull RawGatewayDevice.LinkType linkType) {
        List<RawGatewayDevice> result = new ArrayList<>();
        for (RawGatewayDevice device : devices) {
            if (device.getLinkType() == linkType) {
                result.add(device);
            }
        }
        return result;
    }

    /**
     * Generate a list of all {@link RawGatewayDevice} matching the requested band type
     *
     * @param devices list of devices to filter
     * @param band    Criteria to select devices
     * @return a list of the devices matching the specific search
     */
    @NonNull
    @VisibleForTesting
    List<RawGatewayDevice> filterByBand(@NonNull List<RawGatewayDevice> devices,
                                        @NonNull RawWirelessInformation.Band band) {
        // WIFI -> 5GHz / 2.4GHz
        List<RawGatewayDevice> result = new ArrayList<>();
        for (RawGatewayDevice device : devices) {
            // Devices without wireless information are excluded, whatever their band.
            RawWirelessInformation wifiInfo = device.getWirelessInformation();
            if (wifiInfo != null
                    && wifiInfo.getBand() == band) {
                result.add(device);
            }
        }
        return result;
    }

    /**
     * Generate a list of all {@link RawGatewayDevice} above the specific RSSI value
     *
     * @param devices list of devices to filter
     * @param rssi    Criteria to select devices
     * @return a list of the devices matching the specific search
     */
    @NonNull
    @VisibleForTesting
    List<RawGatewayDevice> filterByRssiAbove(@NonNull List<RawGatewayDevice> devices,
                                             long rssi) {
        List<RawGatewayDevice> result = new ArrayList<>();
        for (RawGatewayDevice device : devices) {
            RawWirelessInformation wifiInfo = device.getWirelessInformation();

            if (wifiInfo != null) {
                Integer rssiInt = wifiInfo.getRSSI();
                // The comparison is strictly greater: a device exactly at the threshold is
                // excluded, and so is a device with a null RSSI.
                if (rssiInt != null && rssiInt > rssi) {
                    result.add(device);
                }
            }
        }
        return result;
    }

    /**
     * Generate a list of all {@link RawGatewayDevice} below the specific RSSI value
     *
     * @param devices list of devices to filter
     * @param rssi    Criteria to select devices
     * @return a list of the devices matching the specific search
     */
    @NonNull
    @VisibleForTesting
    List<RawGatewayDevice> filterByRssiBelow(@NonNull List<RawGatewayDevice> devices,
                                             long rssi) {
        List<RawGatewayDevice> result = new ArrayList<>();
        for (RawGatewayDevice device : devices) {
            RawWirelessInformation wifiInfo = device.getWirelessInformation();

            if (wifiInfo != null) {
                Integer rssiInt = wifiInfo.getRSSI();
                // The comparison is strictly lower: a device exactly at the threshold is excluded,
                // and so is a device with a null RSSI.
                if (rssiInt != null && rssiInt < rssi) {
                    result.add(device);
                }
            }
        }
        return result;
    }

    /**
     * Generate a list of all {@link RawGatewayDevice} below the specific PHY Rate value
     *
     * @param devices list of devices to filter
     * @param value    Criteria to select devices
     * @return a list of the devices matching the specific search
     */
    @VisibleForTesting
    @NonNull
    List<RawGatewayDevice> filterByPhyRateBelow(@NonNull List<RawGatewayDevice> devices,
                                                long value) {
        List<RawGatewayDevice> result = new ArrayList<>();
        for (RawGatewayDevice device : devices) {
            RawWirelessInformation wifiInfo = device.getWirelessInformation();

            if (wifiInfo != null) {
                Integer valueInt = wifiInfo.getRate();
                // The comparison is strictly below: a rate equal to the threshold does not count
                // as low, and a null rate is excluded.
                if (valueInt != null && valueInt < value) {
                    result.add(device);
                }
            }
        }
        return result;
    }

    /**
     * Find a {@link RawGatewayDevice} using it's IP
     *
     * @param devices   list of devices to filter
     * @param ipAddress unique ip address to find
     * @return The device matching the criteria, or null if none matches
     */
    @Nullable
    @VisibleForTesting
    RawGatewayDevice findByIpAddress(@NonNull List<RawGatewayDevice> devices,
                                     @NonNull String ipAddress) {
        for (RawGatewayDevice device : devices) {
            // The match is plain string equality with no normalisation, so both addresses must use
            // the same format. The first matching device wins.
            if (device.getIpAddress().equals(ipAddress)) {
                return device;
            }
        }
        return null;
    }
}
