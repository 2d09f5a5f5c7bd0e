/*
 * Turns one BboxSnapshot, as filled by the callbacks, into the library's RawGateway: device
 * information and WAN line type, per-direction packet counters and bandwidth, memory and CPU load,
 * xDSL error counters and the list of active devices. Each section is written only when its part
 * of the snapshot is present, so an absent part leaves that section unset instead of failing the
 * mapping. CPU load needs two mappings in a row, so the first mapping, and the first after a null
 * input, carries no CPU load.
 */
package app.gateway.client;

import app.bbox.model.BboxSnapshot;
import app.bbox.model.CpuStats;
import app.bbox.model.DeviceInfo;
import app.bbox.model.MemoryStats;
import app.bbox.model.WanIpInfo;
import app.bbox.model.WanXdslStats;
import a.a.a.a.a.a.c.c0.devices.AllDevicesInformation;
import a.a.a.a.a.a.c.c0.devices.DeviceInformation;
import a.a.a.a.a.a.c.c0.devices.WirelessInformation;
import a.a.a.a.a.a.c.c0.snapshot.StatsSample;
import a.a.a.a.a.a.c.c0.snapshot.StatsSnapshot;
import a.a.a.a.a.a.c.c0.wanstats.IpStats;
import a.a.a.a.a.a.c.c0.wanstats.WanIpStats;

import androidx.annotation.Nullable;

import com.v3d.android.library.gateway.model.abstracts.GatewayData;
import com.v3d.android.library.gateway.model.abstracts.GatewayDataMapper;
import com.v3d.android.library.gateway.model.raw.RawGateway;
import com.v3d.android.library.gateway.model.raw.RawGatewayDataStatus;
import com.v3d.android.library.gateway.model.raw.RawGatewayDevice;
import com.v3d.android.library.gateway.model.raw.RawGatewayInformation;
import com.v3d.android.library.gateway.model.raw.RawGatewayStatus;
import com.v3d.android.library.gateway.model.raw.RawWirelessInformation;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts a BboxSnapshot into a RawGateway. The previous snapshot is kept in mLastData,
 * because CPU load comes from the difference between two consecutive calls.
 */
public class ResponseMapper extends GatewayDataMapper {

    /**
     * Null input yields a RawGateway built with nothing set, and it also clears the remembered
     * snapshot.
     */
    @Override
    @Nullable
    public RawGateway map(@Nullable GatewayData data) {
        // Any non-null input must be a BboxSnapshot, otherwise this cast throws
        // ClassCastException.
        BboxSnapshot snapshot = (BboxSnapshot) data;
        RawGateway.Builder gatewayBuilder = new RawGateway.Builder();
        if (snapshot != null) {
            RawGatewayInformation.Builder infoBuilder = new RawGatewayInformation.Builder();
            DeviceInfo gatewayInfo = snapshot.bboxInfo;
            infoBuilder.setModel(gatewayInfo.model)
                    .setFirmwareVersion(gatewayInfo.firmwareVersion)
                    .setUptime(gatewayInfo.uptime)
                    .setSerialNumber(gatewayInfo.serialNumber);

            // Reboots are boots minus one, so the first boot counts as zero reboots; for example 5
            // boots give 4 reboots.
            if (gatewayInfo.numberOfBoots != null) {
                infoBuilder.setNumberReboots(gatewayInfo.numberOfBoots - 1);
            }

            WanIpInfo wanInfo = snapshot.wanIpInfo;
            if (wanInfo != null) {
                // The WAN type string must equal a ConnectionType label exactly, case included; a
                // null type or no match leaves UNKNOWN.
                WanIpInfo.ConnectionType level = WanIpInfo.ConnectionType.UNKNOWN;
                if (wanInfo.type != null) {
                    for (WanIpInfo.ConnectionType type : WanIpInfo.ConnectionType.values()) {
                        if (wanInfo.type.equals(type.label)) {
                            level = type;
                            break;
                        }
                    }
                }

                // Each known ConnectionType maps to the RawLineType of the same name; any other
                // constant, UNKNOWN included, becomes UNKNOWN.
                RawGatewayInformation.RawLineType lineType;
                switch (level) {
                    case FTTH:
                        lineType = RawGatewayInformation.RawLineType.FTTH;
                        break;
                    case XDSL:
                        lineType = RawGatewayInformation.RawLineType.XDSL;
                        break;
                    case FTTLA:
                        lineType = RawGatewayInformation.RawLineType.FTTLA;
                        break;
                    case ADSL:
                        lineType = RawGatewayInformation.RawLineType.ADSL;
                        break;
                    case ADSL2:
                        lineType = RawGatewayInformation.RawLineType.ADSL2;
                        break;
                    case ADSL2PLUS:
                        lineType = RawGatewayInformation.RawLineType.ADSL2PLUS;
                        break;
                    case VDSL:
                        lineType = RawGatewayInformation.RawLineType.VDSL;
                        break;
                    case VDSL2:
                        lineType = RawGatewayInformation.RawLineType.VDSL2;
                        break;
                    default:
                        lineType = RawGatewayInformation.RawLineType.UNKNOWN;
                        break;
                }
                infoBuilder.setRawLineType(lineType)
                        .setPrimaryDnsServer(wanInfo.primaryDnsAddress)
                        .setSecondaryDnsServer(wanInfo.secondaryDnsAddress)
                        .setIpAddress(wanInfo.ipAddress);
            }

            RawGatewayStatus.Builder statusBuilder = new RawGatewayStatus.Builder();
            WanIpStats wanStats = snapshot.wanIpStats;
            if (wanStats != null) {
                // Receive counters feed the rx status, and the maximum bandwidth is multiplied by
                // 1000, so 100 becomes 100000 as line speed.
                IpStats rxIpStat = wanStats.mRx;
                RawGatewayDataStatus.Builder rxPacketsBuilder = new RawGatewayDataStatus.Builder();
                rxPacketsBuilder.setPacketsErrors(rxIpStat.mPacketsErrors)
                        .setPacketsDiscards(rxIpStat.mPacketsDiscards)
                        .setLineSpeed(rxIpStat.mMaxBandwidth * 1000L);

                StatsSnapshot downstream = snapshot.downstream;
                // Only the newest downstream sample sets available bandwidth, as its index times
                // 1000; an absent or empty series leaves it unset.
                if (downstream != null && !downstream.entries.isEmpty()) {
                    List<StatsSample> samples = downstream.entries;
                    StatsSample sample = samples.get(samples.size() - 1);
                    rxPacketsBuilder.setAvailableBandwidth(sample.index * 1000L);
                }

                // The transmit side mirrors the receive side, taking available bandwidth from the
                // upstream series instead.
                IpStats txIpStat = wanStats.mTx;
                RawGatewayDataStatus.Builder txPacketsBuilder = new RawGatewayDataStatus.Builder();
                txPacketsBuilder.setPacketsErrors(txIpStat.mPacketsErrors)
                        .setPacketsDiscards(txIpStat.mPacketsDiscards)
                        .setLineSpeed(txIpStat.mMaxBandwidth * 1000L);

                StatsSnapshot upstream = snapshot.upstream;
                if (upstream != null && !upstream.entries.isEmpty()) {
                    List<StatsSample> samples = upstream.entries;
                    StatsSample sample = samples.get(samples.size() - 1);
                    txPacketsBuilder.setAvailableBandwidth(sample.index * 1000L);
                }

                // Both directions are attached only when WAN IP stats exist, since their packet
                // counters come from them.
                statusBuilder.setRxGatewayDataStatus(rxPacketsBuilder.build())
                        .setTxGatewayDataStatus(txPacketsBuilder.build());
            }

            MemoryStats mem = snapshot.memory;
            if (mem != null) {
                long total = mem.total;
                long free = mem.free;
                Double ratio = null;
                // Load stays null when total is zero, which avoids dividing by zero, or when free
                // exceeds total; for example total 2000 and free 500 give 75.0.
                if (total > 0 && free <= total) {
                    // Compute used memory in % as ratio of total minus free
                    ratio = (total - free) * 100.0 / total;
                }
                statusBuilder.setMemoryLoad(ratio);
            }

            CpuStats cpu = snapshot.cpu;
            // Needs CPU counters in both this snapshot and the previous one; otherwise no CPU load
            // is set at all.
            if (cpu != null && mLastData != null && ((BboxSnapshot)mLastData).cpu != null) {
                Double ratio = 0.0;
                CpuStats last = ((BboxSnapshot)mLastData).cpu;
                Long total = cpu.total;
                Long pastTotal = last.total;
                Long idle = cpu.idle;
                Long pastIdle = last.idle;
                // If these don't change, keep 0.
                if (!(total.equals(pastTotal) && idle.equals(pastIdle))) {
                    // Absolute differences keep both deltas positive whichever snapshot holds the
                    // larger counter.
                    int diffTotal = (int)Math.abs(pastTotal - total);
                    int diffIdle = (int)Math.abs(pastIdle - idle);
                    // CPU usage = 100 * (OVERALL - IDLE) / OVERALL
                    int overall = diffTotal;
                    // Example: total 1000 to 1300 and idle 500 to 700 give 300 and 200, so (300 -
                    // 200) * 100 / 300 = 33.3.
                    ratio = (diffTotal - diffIdle) * 100.0 / overall;
                }
                statusBuilder.setCpuLoad(ratio);
            }


            // CRC and HEC counters are copied unchanged for both the local and the remote end of
            // the line.
            WanXdslStats errorRate = snapshot.wanXdslStats;
            if (errorRate != null) {
                statusBuilder.setLocalCRC(errorRate.localCrc)
                        .setRemoteCRC(errorRate.remoteCrc)
                        .setLocalHEC(errorRate.localHec)
                        .setRemoteHEC(errorRate.remoteHec);
            }

            AllDevicesInformation connectedDevices = snapshot.connectedDevices;
            if (connectedDevices != null) {
                ArrayList<DeviceInformation> allDevices = new ArrayList<>(connectedDevices.mDevicesInformation);
                ArrayList<DeviceInformation> devices = new ArrayList<>();
                // Only devices whose mActive is non-zero are converted, so inactive ones never
                // reach the RawGateway.
                for (DeviceInformation info : allDevices) {
                    if (info.mActive != 0) {
                        devices.add(info);
                    }
                }
                ArrayList<RawGatewayDevice> convertedDevices = new ArrayList<>();
                for (DeviceInformation deviceInfo : devices) {
                    RawWirelessInformation wirelessInformation = null;
                    if (deviceInfo.mBboxWirelessInformation != null) {
                        // The band string is matched against Band2 values ignoring case; anything
                        // else stays UNKNOWN and maps to the raw UNKNOWN band.
                        WirelessInformation.Band2 bandMapper = WirelessInformation.Band2.UNKNOWN;
                        for (WirelessInformation.Band2 band : WirelessInformation.Band2.values()) {
                            if (deviceInfo.mBboxWirelessInformation.mBand.equalsIgnoreCase(band.value)) {
                                bandMapper = band;
                                break;
                            }
                        }

                        RawWirelessInformation.Band band;
                        switch (bandMapper) {
                            case BAND_2_4GHz:
                                band = RawWirelessInformation.Band.BAND_2_4GHz;
                                break;
                            case BAND_5GHz:
                                band = RawWirelessInformation.Band.BAND_5GHz;
                                break;
                            default:
                                band = RawWirelessInformation.Band.UNKNOWN;
                                break;
                        }
                        // RSSI, MCS and rate pass through unchanged, and a device without wireless
                        // details gets null wireless information.
                        wirelessInformation = new RawWirelessInformation(band, deviceInfo.mBboxWirelessInformation.mRSSI, deviceInfo.mBboxWirelessInformation.mMCS, deviceInfo.mBboxWirelessInformation.mRate);
                    }

                    String address = deviceInfo.mIpAddress;
                    String macAddress = deviceInfo.mMacAddress;
                    String hostname = deviceInfo.mHostname;
                    // The link type is lowercased and matched by substring, so the first LinkType
                    // whose value occurs anywhere in it wins and the order of LinkType.values()
                    // settles overlaps.
                    String linkTypeRaw = deviceInfo.mLinkType.toLowerCase();

                    DeviceInformation.LinkType deviceLinkType = DeviceInformation.LinkType.UNKNOWN;
                    for (DeviceInformation.LinkType type : DeviceInformation.LinkType.values()) {
                        if (type.value != null && linkTypeRaw.contains(type.value)) {
                            deviceLinkType = type;
                            break;
                        }
                    }

                    RawGatewayDevice.LinkType linkType;
                    switch (deviceLinkType) {
                        case ETHERNET:
                            linkType = RawGatewayDevice.LinkType.ETHERNET;
                            break;
                        case WIFI:
                            linkType = RawGatewayDevice.LinkType.WIFI;
                            break;
                        case PLC:
                            linkType = RawGatewayDevice.LinkType.PLC;
                            break;
                        default:
                            linkType = RawGatewayDevice.LinkType.UNKNOWN;
                            break;
                    }

                    RawGatewayDevice rawDevice = new RawGatewayDevice(hostname, linkType, address, macAddress, wirelessInformation);
                    convertedDevices.add(rawDevice);
                }
                gatewayBuilder.setDevices(convertedDevices);
            }

            // For a non-null snapshot, information and status are attached even when every section
            // above was skipped; timestamp and failed API calls pass through.
            gatewayBuilder.setInformation(infoBuilder.build())
                    .setStatus(statusBuilder.build())
                    .setTimestamp(snapshot.timestamp)
                    .setFailedAPICalls(snapshot.failedApis);
        }
        // Remembered even when null, so the CPU delta after a null input starts over on the
        // following call.
        mLastData = snapshot;
        return gatewayBuilder.build();
    }
}
