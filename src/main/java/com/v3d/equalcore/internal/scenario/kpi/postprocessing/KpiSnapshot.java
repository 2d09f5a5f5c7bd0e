/*
 * Collects radio, GPS, Wi-Fi, access-point scan and gateway measurements into one KpiSnapshot. A
 * Builder gathers the values in two ways: in bulk from KPI part objects through setGpsPart,
 * setRadioPart, setWifiPart, setWifiAccessPointsPart and setGatewayPart, or one field at a time
 * through plain setters. Calls on one builder are last-write-wins, so a part setter called after a
 * single setter replaces that value, and the reverse also holds. build() passes the builder's
 * state by position into the private constructor. The snapshot has no setters and exposes the
 * values through getters, most of them package-private. The third constructor argument is
 * formatted once into UTC text by a SimpleDateFormat shared by every builder.
 */
package com.v3d.equalcore.internal.scenario.kpi.postprocessing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.external.manager.result.enums.EQWiFiStatus;
import com.v3d.equalcore.external.manager.result.enums.LineType;
import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQWiFiKpiPart;
import com.v3d.equalcore.internal.kpi.part.GatewayKpiPart;
import com.v3d.equalcore.internal.kpi.part.WifiAccessPointsKpiPart;
import com.v3d.equalcore.internal.utils.EnumConverter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Snapshot of KPI values. */
public class KpiSnapshot {

    /**
     * Mutable collector for one snapshot. Every setter returns this so calls chain, and nothing is
     * validated. Fields that are never set stay null, and the two primitive flags stay false.
     * build() may be called more than once; each call produces a new snapshot from the values
     * current at that moment.
     */
    public static final class Builder {

        // Inputs
        private final long timestampValue;
        /**
         * Primitive and required by the constructor. It is separate from the nullable Wi-Fi
         * bandwidth field written by setWifiPart and setBandwidth, and the snapshot returns it
         * through getBandwidthValue.
         */
        private final double bandwidthValue;
        /**
         * Computed once in the constructor from its third argument, never from the nullable
         * timestamp field below. Later calls to setTimestamp or setGpsPart therefore do not change
         * this text.
         */
        @NonNull
        private final String timestampText;

        // From Gps part
        private Double latitude;
        private Double longitude;
        private Double accuracy;
        /**
         * Only setGpsPart fills these three fields, using the same getters as latitude, longitude
         * and accuracy. setLatitude, setLongitude and setAccuracy change only the plain fields, so
         * the two sets of values can diverge if they run after setGpsPart.
         */
        private Double latitudeExtended;
        private Double longitudeExtended;
        private Double accuracyExtended;
        /**
         * GPS fix time from setGpsPart or setTimestamp. It is independent of the constructor's
         * timestampValue and of timestampText.
         */
        private Long timestamp;

        // From Radio part
        private String operatorLabel;
        /**
         * setRadioPart fills both status codes through EnumConverter; the individual setters store
         * raw integers unchanged.
         */
        private Integer networkStatusCode;
        private Integer dataStatusCode;
        private Integer mcc;
        private Integer mnc;
        private Integer cid;
        private Integer lac;
        /**
         * Key of the part's technology, set by setRadioPart or setTechnologyKey. The text label in
         * technologyLabel is stored separately and is not derived from this key here.
         */
        private Integer technologyKey;
        /**
         * setRadioPart stores a PSC here for 3G and a PCI for 4G, so the meaning of the number
         * depends on technologyKey. Other generations leave it null.
         */
        private Integer pscOrPci;
        private Integer rssiDbm;
        private Integer cqi;
        private Float servedSignal;
        private Float speed;
        private Float altitude;
        private Integer rnc;
        private Integer band;
        private Integer lteBandwidth;
        private Integer earfcn;
        private Integer distanceFromCell;
        private Integer timingAdvance;
        private Integer source;
        /**
         * No part setter writes this field; only setTechnologyLabel does, so it stays null unless
         * that setter is called.
         */
        private String technologyLabel;

        // From WI-FI
        private String deviceLabel;

        /**
         * When filled by setWifiPart this holds an EQWiFiStatus ordinal, so the number follows the
         * enum's declaration order.
         */
        private Integer wifiStatusCode;

        private String ssid;

        private String bssid;

        private Integer frequency;

        private Integer wifiSpeed;

        private Integer wifiRssi;
        /**
         * Written by both setNetworkLabel and setNetworkLabelAlt; whichever is called last wins.
         */
        private String networkLabel;

        private Integer channel;
        /**
         * Wi-Fi bandwidth from setWifiPart or setBandwidth, unrelated to the constructor's
         * bandwidthValue.
         */
        private Integer bandwidth;
        private Integer distance;

        /**
         * setGatewayPart replaces every field from here down to ipAddress, together with the
         * device counts and lineTypeValue further down.
         */
        private String serialNumber;
        private String cpeModel;
        private String cpeFirmwareVersion;
        private Long localCrc;
        private Long remoteCrc;
        private Long localHec;
        private Long remoteHec;
        private Double rxLoadPercent;
        private Double txLoadPercent;
        private Long rxBandwidth;
        private Long txBandwidth;
        private Long rxLineSpeed;
        private Long txLineSpeed;
        private Long rxPacketsErrors;
        private Long txPacketsErrors;
        private Long rxPacketsDiscards;
        private Long txPacketsDiscards;
        private String primaryDns;
        private String secondaryDns;

        private Double memoryLoad;
        private Integer agentUptime;
        private Integer rebootNumber;
        private Double cpuLoad;
        private Integer agentRssi;
        private Integer agentRate;
        private Integer agentMcs;
        private String agentBand;
        private String ipAddress;

        // From WiFi access points part
        private Integer concurrentAccessPoints;
        private Integer bestConcurrentApSignalLevel;
        private Integer wifi5GHzBestChannel;
        private Integer wifi5GHzBestChannelMargin;
        private Integer free5GChannels;
        /**
         * Boxed, so it stays null unless setWifiAccessPointsPart or setDualBand runs. By contrast,
         * the primitive wifiFlag and connected default to false.
         */
        private Boolean dualBand;
        private Integer worstInterfererMargin;
        private Integer aps24GHz;
        private Integer aps5GHz;
        private Integer sinrInterferingAps;
        private Integer rssiInterferingAps;
        private Integer repeaters;
        private Integer repeaters24GHz;
        private Integer repeaters5GHz;
        private Integer bestRepeaterMargin;

        // From Gateway part
        private Integer activeDevices;
        private Integer wifiDevices;
        private Integer devices5GHz;
        /**
         * Capitalised field name; build() passes it by position into the snapshot's
         * ethernetDevices parameter.
         */
        private Integer EthernetDevices;
        private Integer plcDevices;
        private Integer devices24GHzBelowRssi;
        private Integer devices24GHzAboveRssiLowPhyRate;
        private Integer devices5GHzBelowRssi;
        private Integer devices5GHzAboveRssiLowPhyRate;

        /**
         * Set by setGatewayPart or setLineTypeValue, and stays null otherwise.
         */
        private LineType lineTypeValue;
        /**
         * Primitive, so a builder that received no Wi-Fi data reports false rather than unknown.
         * setWifiPart copies is5GCompatible into it.
         */
        private boolean wifiFlag;
        /**
         * Supplied by the second argument of setWifiPart or by setConnected. build() stores it in
         * the snapshot's mobileFlag.
         */
        private boolean connected;

        /**
         * Public only for tests, as the annotation states, and otherwise meant to be
         * package-private. The third argument is a millisecond epoch time wrapped in a
         * java.util.Date and formatted right away; for 0 the text is 1970-01-01T00:00:00.000Z.
         * That argument shadows the nullable timestamp field, which this constructor leaves null.
         */
        @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
        public Builder(long timestampValue, double bandwidthValue, long timestamp) {
            this.timestampValue = timestampValue;
            this.bandwidthValue = bandwidthValue;
            // Relies on TIMESTAMP_FORMAT already using UTC. The static initializer guarantees
            // this, because class initialisation finishes before any constructor can run.
            this.timestampText = TIMESTAMP_FORMAT.format(new Date(timestamp));
        }

        /**
         * The single-field setters store the value as given, null included. Each one overwrites
         * what an earlier part setter wrote for that field and is itself overwritten by a later
         * part setter that covers the same field.
         */
        public Builder setCid(Integer p_cid) {
            cid = p_cid;
            return this;
        }

        public Builder setCqi(Integer p_cqi) {
            cqi = p_cqi;
            return this;
        }

        public Builder setDataStatusCode(Integer p_dataStatusCode) {
            dataStatusCode = p_dataStatusCode;
            return this;
        }

        public Builder setDistanceFromCell(Integer p_distanceFromCell) {
            distanceFromCell = p_distanceFromCell;
            return this;
        }

        public Builder setEarfcn(Integer p_earfcn) {
            earfcn = p_earfcn;
            return this;
        }

        public Builder setLac(Integer p_lac) {
            lac = p_lac;
            return this;
        }

        public Builder setMcc(Integer p_mcc) {
            mcc = p_mcc;
            return this;
        }

        public Builder setMnc(Integer p_mnc) {
            mnc = p_mnc;
            return this;
        }

        public Builder setNetworkStatusCode(Integer p_networkStatusCode) {
            networkStatusCode = p_networkStatusCode;
            return this;
        }

        public Builder setPscOrPci(Integer p_pscOrPci) {
            pscOrPci = p_pscOrPci;
            return this;
        }

        public Builder setRnc(Integer p_rnc) {
            rnc = p_rnc;
            return this;
        }

        public Builder setRssiDbm(Integer p_rssiDbm) {
            rssiDbm = p_rssiDbm;
            return this;
        }

        public Builder setTimingAdvance(Integer p_timingAdvance) {
            timingAdvance = p_timingAdvance;
            return this;
        }

        /**
         * Gateway field; a later setGatewayPart call replaces it.
         */
        public Builder setRebootNumber(Integer rebootNumber) {
            this.rebootNumber = rebootNumber;
            return this;
        }

        /**
         * Access-point field; a later setWifiAccessPointsPart call replaces it along with the
         * other fourteen fields from that part.
         */
        public Builder setRepeaters(Integer repeaters) {
            this.repeaters = repeaters;
            return this;
        }

        public Builder setSinrInterferingAps(Integer sinrInterferingAps) {
            this.sinrInterferingAps = sinrInterferingAps;
            return this;
        }

        public Builder setWifi5GHzBestChannel(Integer wifi5GHzBestChannel) {
            this.wifi5GHzBestChannel = wifi5GHzBestChannel;
            return this;
        }

        public Builder setWifi5GHzBestChannelMargin(Integer wifi5GHzBestChannelMargin) {
            this.wifi5GHzBestChannelMargin = wifi5GHzBestChannelMargin;
            return this;
        }

        public Builder setBestConcurrentApSignalLevel(Integer bestConcurrentApSignalLevel) {
            this.bestConcurrentApSignalLevel = bestConcurrentApSignalLevel;
            return this;
        }

        public Builder setConcurrentAccessPoints(Integer concurrentAccessPoints) {
            this.concurrentAccessPoints = concurrentAccessPoints;
            return this;
        }

        public Builder setDistance(Integer distance) {
            this.distance = distance;
            return this;
        }

        /**
         * Replaced by a later setWifiPart call, which reads the RSSI from the part.
         */
        public Builder setWifiRssi(Integer wifiRssi) {
            this.wifiRssi = wifiRssi;
            return this;
        }

        public Builder setWifiSpeed(Integer wifiSpeed) {
            this.wifiSpeed = wifiSpeed;
            return this;
        }

        /**
         * Stores the code unchanged. setWifiPart instead derives the code from the EQWiFiStatus
         * ordinal and maps a null status to UNKNOWN.
         */
        public Builder setWifiStatusCode(Integer wifiStatusCode) {
            this.wifiStatusCode = wifiStatusCode;
            return this;
        }

        public Builder setWorstInterfererMargin(Integer worstInterfererMargin) {
            this.worstInterfererMargin = worstInterfererMargin;
            return this;
        }

        /**
         * Copies one GPS reading into both the plain and the extended coordinate fields, and
         * copies its time into timestamp. A null part throws NullPointerException on the first
         * getter, before any field is written.
         */
        @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
        public Builder setGpsPart(@NonNull EQGpsKpiPart p_part) {
            latitude = p_part.getProtoLatitude();
            longitude = p_part.getProtoLongitude();
            accuracy = p_part.getProtoAccuracy();
            latitudeExtended = p_part.getProtoLatitude();
            longitudeExtended = p_part.getProtoLongitude();
            accuracyExtended = p_part.getProtoAccuracy();
            // Replaces any value set earlier with setTimestamp. The snapshot's timestampText is
            // not affected, because it was fixed in the constructor.
            timestamp = p_part.getProtoTime();
            return this;
        }

        /**
         * Changes only accuracy; accuracyExtended keeps whatever setGpsPart wrote.
         */
        public Builder setAccuracy(Double accuracy) {
            this.accuracy = accuracy;
            return this;
        }

        public Builder setLatitude(Double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder setLongitude(Double longitude) {
            this.longitude = longitude;
            return this;
        }

        /**
         * Writes the same field as setNetworkLabel and differs from it only in annotations, so the
         * two are interchangeable and the later call wins.
         */
        public Builder setNetworkLabelAlt(String networkLabel) {
            this.networkLabel = networkLabel;
            return this;
        }

        /**
         * Gateway counter; setGatewayPart overwrites it.
         */
        public Builder setRxBandwidth(Long rxBandwidth) {
            this.rxBandwidth = rxBandwidth;
            return this;
        }

        public Builder setRepeaters5GHz(Integer repeaters5GHz) {
            this.repeaters5GHz = repeaters5GHz;
            return this;
        }

        public Builder setAps24GHz(Integer aps24GHz) {
            this.aps24GHz = aps24GHz;
            return this;
        }

        public Builder setAps5GHz(Integer aps5GHz) {
            this.aps5GHz = aps5GHz;
            return this;
        }

        /**
         * Writes the same field as setDeviceLabel; the later of the two calls wins.
         */
        public Builder setDeviceLabelAlt(String deviceLabel) {
            this.deviceLabel = deviceLabel;
            return this;
        }

        /**
         * Replaced by a later setWifiPart call, and likewise setSsid below.
         */
        public Builder setBssid(String bssid) {
            this.bssid = bssid;
            return this;
        }

        public Builder setSsid(String ssid) {
            this.ssid = ssid;
            return this;
        }

        /**
         * The only way to fill technologyLabel, since no part setter touches it.
         */
        @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
        public Builder setTechnologyLabel(@Nullable String technologyLabel) {
            this.technologyLabel = technologyLabel;
            return this;
        }

        /**
         * Writes the same field as setOperatorLabelAlt. setRadioPart does not set operatorLabel,
         * so the value survives a later radio part.
         */
        @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
        public Builder setOperatorLabel(@Nullable String p_operatorLabel) {
            operatorLabel = p_operatorLabel;
            return this;
        }

        @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
        public Builder setNetworkLabel(@Nullable String p_networkLabel) {
            this.networkLabel = p_networkLabel;
            return this;
        }

        @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
        public Builder setDeviceLabel(@Nullable String p_deviceLabel) {
            this.deviceLabel = p_deviceLabel;
            return this;
        }

        public Builder setChannel(Integer channel) {
            this.channel = channel;
            return this;
        }

        /**
         * Writes the capitalised EthernetDevices field, which setGatewayPart also overwrites.
         */
        public Builder setEthernetDevices(Integer ethernetDevices) {
            EthernetDevices = ethernetDevices;
            return this;
        }

        public Builder setFrequency(Integer frequency) {
            this.frequency = frequency;
            return this;
        }

        public Builder setFree5GChannels(Integer free5GChannels) {
            this.free5GChannels = free5GChannels;
            return this;
        }

        public Builder setPlcDevices(Integer plcDevices) {
            this.plcDevices = plcDevices;
            return this;
        }

        public Builder setRssiInterferingAps(Integer rssiInterferingAps) {
            this.rssiInterferingAps = rssiInterferingAps;
            return this;
        }

        /**
         * Radio field; a later setRadioPart replaces it with the part's proto source.
         */
        public Builder setSource(Integer source) {
            this.source = source;
            return this;
        }

        public Builder setBand(Integer band) {
            this.band = band;
            return this;
        }

        public Builder setLteBandwidth(Integer lteBandwidth) {
            this.lteBandwidth = lteBandwidth;
            return this;
        }

        /**
         * Overwritten by setRadioPart, which reads the key from the part's technology object.
         */
        public Builder setTechnologyKey(Integer technologyKey) {
            this.technologyKey = technologyKey;
            return this;
        }

        public Builder setOperatorLabelAlt(String operatorLabel) {
            this.operatorLabel = operatorLabel;
            return this;
        }

        public Builder setAltitude(Float altitude) {
            this.altitude = altitude;
            return this;
        }

        public Builder setCpeModel(String cpeModel) {
            this.cpeModel = cpeModel;
            return this;
        }

        /**
         * Gateway field, like the load, DNS and agent setters that follow; setGatewayPart
         * overwrites all of them.
         */
        public Builder setMemoryLoad(Double memoryLoad) {
            this.memoryLoad = memoryLoad;
            return this;
        }

        public Builder setRxLoadPercent(Double rxLoadPercent) {
            this.rxLoadPercent = rxLoadPercent;
            return this;
        }

        public Builder setTxLoadPercent(Double txLoadPercent) {
            this.txLoadPercent = txLoadPercent;
            return this;
        }

        public Builder setRxPacketsDiscards(Long rxPacketsDiscards) {
            this.rxPacketsDiscards = rxPacketsDiscards;
            return this;
        }

        public Builder setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
            return this;
        }

        public Builder setTxBandwidth(Long txBandwidth) {
            this.txBandwidth = txBandwidth;
            return this;
        }

        public Builder setTxLineSpeed(Long txLineSpeed) {
            this.txLineSpeed = txLineSpeed;
            return this;
        }

        public Builder setTxPacketsDiscards(Long txPacketsDiscards) {
            this.txPacketsDiscards = txPacketsDiscards;
            return this;
        }

        public Builder setTxPacketsErrors(Long txPacketsErrors) {
            this.txPacketsErrors = txPacketsErrors;
            return this;
        }

        public Builder setAgentUptime(Integer agentUptime) {
            this.agentUptime = agentUptime;
            return this;
        }

        /**
         * Sets the nullable Wi-Fi bandwidth and leaves the constructor's bandwidthValue unchanged.
         * A later setWifiPart replaces it.
         */
        public Builder setBandwidth(Integer bandwidth) {
            this.bandwidth = bandwidth;
            return this;
        }

        public Builder setBestRepeaterMargin(Integer bestRepeaterMargin) {
            this.bestRepeaterMargin = bestRepeaterMargin;
            return this;
        }

        public Builder setSpeed(Float speed) {
            this.speed = speed;
            return this;
        }

        public Builder setRepeaters24GHz(Integer repeaters24GHz) {
            this.repeaters24GHz = repeaters24GHz;
            return this;
        }

        public Builder setRemoteCrc(Long remoteCrc) {
            this.remoteCrc = remoteCrc;
            return this;
        }

        public Builder setRemoteHec(Long remoteHec) {
            this.remoteHec = remoteHec;
            return this;
        }

        /**
         * Gateway field; setGatewayPart overwrites it with the part's IP address.
         */
        public Builder setIpAddress(String ipAddress) {
            this.ipAddress = ipAddress;
            return this;
        }

        public Builder setRxLineSpeed(Long rxLineSpeed) {
            this.rxLineSpeed = rxLineSpeed;
            return this;
        }

        public Builder setSecondaryDns(String secondaryDns) {
            this.secondaryDns = secondaryDns;
            return this;
        }

        public Builder setRxPacketsErrors(Long rxPacketsErrors) {
            this.rxPacketsErrors = rxPacketsErrors;
            return this;
        }

        public Builder setActiveDevices(Integer activeDevices) {
            this.activeDevices = activeDevices;
            return this;
        }

        public Builder setWifiDevices(Integer wifiDevices) {
            this.wifiDevices = wifiDevices;
            return this;
        }

        public Builder setAgentMcs(Integer agentMcs) {
            this.agentMcs = agentMcs;
            return this;
        }

        public Builder setAgentRate(Integer agentRate) {
            this.agentRate = agentRate;
            return this;
        }

        public Builder setAgentRssi(Integer agentRssi) {
            this.agentRssi = agentRssi;
            return this;
        }

        /**
         * Writes the same flag as the second argument of setWifiPart. The snapshot exposes it
         * through isMobileFlag.
         */
        public Builder setConnected(boolean connected) {
            this.connected = connected;
            return this;
        }

        public Builder setCpeFirmwareVersion(String cpeFirmwareVersion) {
            this.cpeFirmwareVersion = cpeFirmwareVersion;
            return this;
        }

        public Builder setDevices5GHzAboveRssiLowPhyRate(Integer devices5GHzAboveRssiLowPhyRate) {
            this.devices5GHzAboveRssiLowPhyRate = devices5GHzAboveRssiLowPhyRate;
            return this;
        }

        public Builder setDevices5GHzBelowRssi(Integer devices5GHzBelowRssi) {
            this.devices5GHzBelowRssi = devices5GHzBelowRssi;
            return this;
        }

        public Builder setDevices5GHz(Integer devices5GHz) {
            this.devices5GHz = devices5GHz;
            return this;
        }

        public Builder setPrimaryDns(String primaryDns) {
            this.primaryDns = primaryDns;
            return this;
        }

        public Builder setLocalCrc(Long localCrc) {
            this.localCrc = localCrc;
            return this;
        }

        public Builder setLocalHec(Long localHec) {
            this.localHec = localHec;
            return this;
        }

        public Builder setDevices24GHzBelowRssi(Integer devices24GHzBelowRssi) {
            this.devices24GHzBelowRssi = devices24GHzBelowRssi;
            return this;
        }

        /**
         * Fills every radio field except operatorLabel and technologyLabel. getTechnology() and
         * getRadioKpiPartExtended() are dereferenced without checks, so a null from either throws
         * NullPointerException. In that case the fields assigned before the throw keep their new
         * values, because assignments happen in order.
         */
        @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
        public Builder setRadioPart(@NonNull EQRadioKpiPart p_part) {
            // EnumConverter turns the part's status enums into integer codes; what it returns for
            // unknown or null values is decided there.
            networkStatusCode = EnumConverter.networkStatusToCode(p_part.getNetworkStatus());
            dataStatusCode = EnumConverter.dataStatusToCode(p_part.getDataState());
            mcc = p_part.getProtoMcc();
            mnc = p_part.getProtoMnc();
            cid = p_part.getProtoCid();
            lac = p_part.getProtoLac();
            technologyKey = p_part.getTechnology().getKey();
            // Chooses the identifier by generation. NORM_3G takes the PSC from the extended part,
            // NORM_4G takes the PCI, and any other generation stores null even if the extended
            // part holds a value. The generation is looked up up to twice, once per comparison.
            pscOrPci = p_part.getTechnology().getGeneration() == EQNetworkGeneration.NORM_3G
                ? p_part.getRadioKpiPartExtended().getPsc()
                : p_part.getTechnology().getGeneration() == EQNetworkGeneration.NORM_4G
                    ? p_part.getRadioKpiPartExtended().getPci()
                    : null;
            rssiDbm = p_part.getProtoRssiDbm();
            cqi = p_part.getRadioKpiPartExtended().getCqi();
            servedSignal = p_part.getRadioKpiPartExtended().getServedSignal();
            speed = p_part.getRadioKpiPartExtended().getServedQuality();
            altitude = p_part.getRadioKpiPartExtended().getSnr();
            rnc = p_part.getRadioKpiPartExtended().getRnc();
            band = p_part.getProtoBand();
            lteBandwidth = p_part.getProtoLteBandWidth();
            distanceFromCell = p_part.getProtoDistanceFromCell();
            earfcn = p_part.getProtoEarfcn();
            // Narrows the getter's value with intValue() into an Integer and keeps null as null.
            // The getter is called twice, once for the null check and once for the value.
            timingAdvance = p_part.getProtoTimingAdvance() != null ? Integer.valueOf(p_part.getProtoTimingAdvance().intValue()) : null;
            source = p_part.getProtoSource();
            return this;
        }

        /**
         * Copies the Wi-Fi part into the Wi-Fi fields and records the caller's connection flag. A
         * null part throws NullPointerException on the first getter, before any field changes.
         */
        @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
        public Builder setWifiPart(@NonNull EQWiFiKpiPart p_part, boolean connected) {
            EQWiFiStatus wifiStatus = p_part.getProtoStatus();
            // A null status is stored as the ordinal of UNKNOWN rather than as null, so after this
            // call wifiStatusCode is never null. Ordinals follow declaration order, so reordering
            // the EQWiFiStatus constants changes the stored codes.
            wifiStatusCode = wifiStatus == null ? EQWiFiStatus.UNKNOWN.ordinal() : wifiStatus.ordinal();
            ssid = p_part.getProtoSsid();
            bssid = p_part.getProtoBssid();
            wifiSpeed = p_part.getProtoSpeed();
            wifiRssi = p_part.getProtoRssi();
            // Copies the part's 5 GHz compatibility into the primitive flag, so no unknown state
            // remains.
            wifiFlag = p_part.is5GCompatible();
            bandwidth = p_part.getProtoBandwidth();
            frequency = p_part.getProtoFrequency();
            distance = p_part.getProtoDistance();
            channel = p_part.getProtoChannel();
            // The connection flag comes from the caller, not from the part, and ends up in the
            // snapshot's mobileFlag.
            this.connected = connected;

            return this;
        }

        /**
         * Replaces all fifteen access-point fields, dualBand included, with the part's values as
         * returned, nulls included.
         */
        @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
        public Builder setWifiAccessPointsPart(@NonNull WifiAccessPointsKpiPart p_part) {
            concurrentAccessPoints = p_part.getNumberOfConcurrentAccessPoints();
            bestConcurrentApSignalLevel = p_part.getBestConcurrentAccessPointSignalLevel();
            wifi5GHzBestChannelMargin = p_part.getWifi5GHzBestChannelMargin();
            dualBand = p_part.isDualBand();
            free5GChannels = p_part.getNumberOfFree5GChannels();
            wifi5GHzBestChannel = p_part.getWifi5GHzBestChannel();
            worstInterfererMargin = p_part.getWorstInterfererMargin();
            aps24GHz = p_part.getAPs24GHz();
            aps5GHz= p_part.getAPs5GHz();
            sinrInterferingAps = p_part.getSINRInterferingAPs();
            rssiInterferingAps = p_part.getRSSIInterferingAPs();
            repeaters = p_part.getRepeaters();
            repeaters24GHz = p_part.get24GHzRepeaters();
            repeaters5GHz = p_part.get5GHzRepeaters();
            bestRepeaterMargin = p_part.getBestRepeaterMargin();
            return this;
        }

        /**
         * A null part throws NullPointerException on getSerialNumber, before any field is
         * assigned.
         */
        @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
        public Builder setGatewayPart(@NonNull GatewayKpiPart p_part) {
            // Every gateway field is overwritten, including lineTypeValue and any values from the
            // single setters called before this.
            serialNumber = p_part.getSerialNumber();
            cpeModel = p_part.getCPEModel();
            cpeFirmwareVersion = p_part.getCPEFirmwareVersion();
            lineTypeValue = p_part.getLineType();
            rxBandwidth = p_part.getRxBandwidth();
            txBandwidth = p_part.getTxBandwidth();
            rxLoadPercent = p_part.getRxLoadInPercent();
            txLoadPercent = p_part.getTxLoadInPercent();
            rxLineSpeed = p_part.getRxLineSpeed();
            txLineSpeed = p_part.getTxLineSpeed();
            rxPacketsErrors = p_part.getRxPacketsErrors();
            txPacketsErrors = p_part.getTxPacketsErrors();
            rxPacketsDiscards = p_part.getRxPacketsDiscards();
            txPacketsDiscards = p_part.getTxPacketsDiscards();
            primaryDns = p_part.getPrimaryDnsServer();
            secondaryDns = p_part.getSecondaryDnsServer();
            memoryLoad = p_part.getMemoryLoad();
            agentUptime = p_part.getAgentUptime();
            rebootNumber = p_part.getRebootNumber();
            agentRssi = p_part.getAgentRSSI();
            agentRate = p_part.getAgentRate();
            agentMcs = p_part.getAgentMCS();
            agentBand = p_part.getAgentBand();
            ipAddress = p_part.getIpAddress();
            cpuLoad = p_part.getCpuLoad();
            localCrc = p_part.getLocalCRC();
            remoteCrc = p_part.getRemoteCRC();
            localHec = p_part.getLocalHEC();
            remoteHec = p_part.getRemoteHEC();
            activeDevices = p_part.getActiveDevices();
            wifiDevices = p_part.getWiFiDevices();
            devices5GHz = p_part.get5GHzDevices();
            // Writes the capitalised EthernetDevices field, which build() passes as
            // ethernetDevices.
            EthernetDevices = p_part.getEthernetDevices();
            plcDevices = p_part.getPLCDevices();
            devices24GHzBelowRssi = p_part.get24GHzBelowRSSI();
            devices24GHzAboveRssiLowPhyRate = p_part.get24GHzAboveRSSIAndLowPHYRate();
            devices5GHzBelowRssi = p_part.get5GHzBelowRSSI();
            devices5GHzAboveRssiLowPhyRate = p_part.get5GHzAboveRSSIAndLowPHYRate();
            return this;
        }

        public Builder setServedSignal(Float servedSignal) {
            this.servedSignal = servedSignal;
            return this;
        }

        /**
         * Sets only the GPS time field; timestampText was fixed by the constructor and does not
         * follow this value.
         */
        public Builder setTimestamp(Long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        /**
         * Replaced by a later setWifiPart call, which copies is5GCompatible.
         */
        public Builder setWifiFlag(boolean wifiFlag) {
            this.wifiFlag = wifiFlag;
            return this;
        }

        /**
         * Boxed, so passing null restores the unset state; a later setWifiAccessPointsPart
         * replaces the value.
         */
        public Builder setDualBand(Boolean dualBand) {
            this.dualBand = dualBand;
            return this;
        }

        /**
         * Replaced by a later setGatewayPart call, which reads the part's line type.
         */
        public Builder setLineTypeValue(LineType lineTypeValue) {
            this.lineTypeValue = lineTypeValue;
            return this;
        }

        public Builder setAgentBand(String agentBand) {
            this.agentBand = agentBand;
            return this;
        }

        public Builder setCpuLoad(Double cpuLoad) {
            this.cpuLoad = cpuLoad;
            return this;
        }

        public Builder setDevices24GHzAboveRssiLowPhyRate(Integer devices24GHzAboveRssiLowPhyRate) {
            this.devices24GHzAboveRssiLowPhyRate = devices24GHzAboveRssiLowPhyRate;
            return this;
        }

        /**
         * Passes the builder state into the private constructor by position. This argument list
         * must stay in step with the constructor's parameter list: many neighbouring parameters
         * share a type (Integer, Long, String), so a swap would still compile. The connected flag
         * lands in mobileFlag. A builder that received only its constructor arguments yields a
         * snapshot with every nullable field null and both flags false.
         */
        @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
        public KpiSnapshot build() {
            return new KpiSnapshot(
                timestampValue,
                bandwidthValue,
                latitude,
                longitude,
                accuracy,
                operatorLabel,
                networkStatusCode,
                dataStatusCode,
                mcc,
                mnc,
                cid,
                lac,
                technologyKey,
                pscOrPci,
                rssiDbm,
                cqi,
                servedSignal,
                speed,
                altitude,
                technologyLabel,
                deviceLabel,
                wifiStatusCode,
                ssid,
                bssid,
                frequency,
                wifiSpeed,
                wifiRssi,
                networkLabel,
                latitudeExtended,
                longitudeExtended,
                accuracyExtended,
                timestamp,
                timestampText,
                wifi5GHzBestChannel,
                wifi5GHzBestChannelMargin,
                bestConcurrentApSignalLevel,
                concurrentAccessPoints,
                free5GChannels,
                dualBand,
                worstInterfererMargin,
                aps24GHz,
                aps5GHz,
                sinrInterferingAps,
                rssiInterferingAps,
                repeaters,
                repeaters24GHz,
                repeaters5GHz,
                bestRepeaterMargin,
                wifiFlag,
                channel,
                connected,
                bandwidth,
                distance,
                rnc,
                band,
                lteBandwidth,
                earfcn,
                distanceFromCell,
                timingAdvance,
                source,
                serialNumber,
                cpeModel,
                cpeFirmwareVersion,
                lineTypeValue,
                rxBandwidth,
                txBandwidth,
                rxLoadPercent,
                txLoadPercent,
                rxLineSpeed,
                txLineSpeed,
                rxPacketsErrors,
                txPacketsErrors,
                rxPacketsDiscards,
                txPacketsDiscards,
                primaryDns,
                secondaryDns,
                memoryLoad,
                agentUptime,
                rebootNumber,
                agentRssi,
                agentRate,
                agentMcs,
                agentBand,
                ipAddress,
                cpuLoad,
                localCrc,
                remoteCrc,
                localHec,
                remoteHec,
                activeDevices,
                wifiDevices,
                devices5GHz,
                EthernetDevices,
                plcDevices,
                devices24GHzBelowRssi,
                devices24GHzAboveRssiLowPhyRate,
                devices5GHzBelowRssi,
                devices5GHzAboveRssiLowPhyRate
            );
        }

        /**
         * Pattern with millisecond precision and a literal Z. The Z is accurate only because the
         * static block below sets the zone to UTC. Locale.US keeps the digits ASCII whatever the
         * device locale is. A single instance is shared by every Builder.
         */
        @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
        public static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                Locale.US
        );

        static {
            // Static initialisers run in textual order, so the field is already assigned here, and
            // the class finishes initialising before any constructor formats with it. For example,
            // an epoch value of 1500 ms formats as 1970-01-01T00:00:01.500Z.
            TIMESTAMP_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
    }

    /**
     * Assigned once by the constructor from the builder. The class has no setters, so these
     * fields, including the non-final ones below, keep their constructor values.
     */
    @Nullable final private Integer wifi5GHzBestChannel;
    @Nullable final private Integer wifi5GHzBestChannelMargin;
    @Nullable final private Integer bestConcurrentApSignalLevel;
    @Nullable final private Integer concurrentAccessPoints;
    @Nullable final private Integer free5GChannels;
    @Nullable final private Boolean dualBand;
    @Nullable private Integer worstInterfererMargin;
    @Nullable private Integer aps24GHz;
    @Nullable private Integer aps5GHz;
    @Nullable private Integer sinrInterferingAps;
    @Nullable private Integer rssiInterferingAps;
    @Nullable private Integer repeaters;
    @Nullable private Integer repeaters24GHz;
    @Nullable private Integer repeaters5GHz;
    @Nullable private Integer bestRepeaterMargin;

    /**
     * Constructor input carried through unchanged and read through the public getTimestampValue.
     * It is separate from timestamp, which holds the nullable GPS time.
     */
    private final long timestampValue;
    private final double bandwidthValue;
    /**
     * These plain coordinates can differ from the extended copies further down if single setters
     * ran after setGpsPart.
     */
    @Nullable private final Double latitude;
    @Nullable private final Double longitude;
    @Nullable private final Double accuracy;
    @Nullable private final String operatorLabel;
    @Nullable private final Integer networkStatusCode;
    @Nullable private final Integer dataStatusCode;
    @Nullable private final Integer mcc;
    @Nullable private final Integer mnc;
    @Nullable private final Integer cid;
    @Nullable private final Integer lac;
    @Nullable private final Integer technologyKey;
    /**
     * A PSC or a PCI depending on the radio generation; see technologyKey.
     */
    @Nullable private final Integer pscOrPci;
    @Nullable private final Integer rssiDbm;
    @Nullable private final Integer cqi;
    @Nullable private final Float servedSignal;
    @Nullable private final Float speed;
    @Nullable private final Float altitude;
    @Nullable private final String technologyLabel;

    // From WiFi
    @Nullable private final String deviceLabel;

    @Nullable private final Integer wifiStatusCode;

    @Nullable private final String ssid;

    @Nullable private final String bssid;

    @Nullable private final Integer frequency;

    @Nullable private final Integer wifiSpeed;

    @Nullable private final Integer wifiRssi;
    @Nullable private final String networkLabel;

    @Nullable private final Double latitudeExtended;
    @Nullable private final Double longitudeExtended;
    @Nullable private final Double accuracyExtended;
    @Nullable private final Long timestamp;
    /**
     * Never null, because SimpleDateFormat.format produced it in the Builder constructor.
     */
    @NonNull private final String timestampText;
    // Is 5GHz compatible
    private final boolean wifiFlag;

    @Nullable private final Integer channel;

    // Is connected
    private final boolean mobileFlag;

    /**
     * Wi-Fi bandwidth, nullable, and independent of bandwidthValue.
     */
    @Nullable private final Integer bandwidth;
    @Nullable private final Integer distance;
    @Nullable private final Integer rnc;
    @Nullable private final Integer band;
    @Nullable private final Integer lteBandwidth;
    @Nullable private final Integer earfcn;
    @Nullable private final Integer distanceFromCell;
    @Nullable private final Integer timingAdvance;
    @Nullable private final Integer source;

    @Nullable private final String serialNumber;
    @Nullable private final String cpeModel;
    @Nullable private final String cpeFirmwareVersion;
    /**
     * Null unless setGatewayPart or setLineTypeValue ran on the builder.
     */
    @Nullable private final LineType lineTypeValue;
    @Nullable private final Long rxBandwidth;
    @Nullable private final Long txBandwidth;
    @Nullable private final Double rxLoadPercent;
    @Nullable private final Double txLoadPercent;
    @Nullable private final Long rxLineSpeed;
    @Nullable private final Long txLineSpeed;
    @Nullable private final Long rxPacketsErrors;
    @Nullable private final Long txPacketsErrors;
    @Nullable private final Long rxPacketsDiscards;
    @Nullable private final Long txPacketsDiscards;
    @Nullable private final String primaryDns;
    @Nullable private final String secondaryDns;
    @Nullable private final Double memoryLoad;
    @Nullable private final Integer agentUptime;
    @Nullable private final Integer rebootNumber;
    @Nullable private final Integer agentRssi;
    @Nullable private final Integer agentRate;
    @Nullable private final Integer agentMcs;
    @Nullable private final String agentBand;
    @Nullable private final String ipAddress;
    @Nullable private final Double cpuLoad;
    @Nullable private final Long localCrc;
    @Nullable private final Long remoteCrc;
    @Nullable private final Long localHec;
    @Nullable private final Long remoteHec;
    @Nullable private final Integer activeDevices;
    @Nullable private final Integer wifiDevices;
    @Nullable private final Integer devices5GHz;
    /**
     * Filled from the builder's capitalised EthernetDevices field.
     */
    @Nullable private final Integer ethernetDevices;
    @Nullable private final Integer plcDevices;
    @Nullable private final Integer devices24GHzBelowRssi;
    @Nullable private final Integer devices24GHzAboveRssiLowPhyRate;
    @Nullable private final Integer devices5GHzBelowRssi;
    @Nullable private final Integer devices5GHzAboveRssiLowPhyRate;

    /** Constructor to be used from the builder. */
    private KpiSnapshot(
            long timestampValue,
            double bandwidthValue,
            @Nullable Double latitude,
            @Nullable Double longitude,
            @Nullable Double accuracy,
            @Nullable String operatorLabel,
            @Nullable Integer networkStatusCode,
            @Nullable Integer dataStatusCode,
            @Nullable Integer mcc,
            @Nullable Integer mnc,
            @Nullable Integer cid,
            @Nullable Integer lac,
            @Nullable Integer technologyKey,
            @Nullable Integer pscOrPci,
            @Nullable Integer rssiDbm,
            @Nullable Integer cqi,
            @Nullable Float servedSignal,
            @Nullable Float speed,
            @Nullable Float altitude,
            @Nullable String technologyLabel,
            @Nullable String deviceLabel,
            @Nullable Integer wifiStatusCode,
            @Nullable String ssid,
            @Nullable String bssid,
            @Nullable Integer frequency,
            @Nullable Integer wifiSpeed,
            @Nullable Integer wifiRssi,
            @Nullable String networkLabel,
            @Nullable Double latitudeExtended,
            @Nullable Double longitudeExtended,
            @Nullable Double accuracyExtended,
            @Nullable Long timestamp,
            @NonNull String timestampText,
            @Nullable Integer wifi5GHzBestChannel,
            @Nullable Integer wifi5GHzBestChannelMargin,
            @Nullable Integer bestConcurrentApSignalLevel,
            @Nullable Integer concurrentAccessPoints,
            @Nullable Integer free5GChannels,
            @Nullable Boolean dualBand,
            @Nullable Integer worstInterfererMargin,
            @Nullable Integer aps24GHz,
            @Nullable Integer aps5GHz,
            @Nullable Integer sinrInterferingAps,
            @Nullable Integer rssiInterferingAps,
            @Nullable Integer repeaters,
            @Nullable Integer repeaters24GHz,
            @Nullable Integer repeaters5GHz,
            @Nullable Integer bestRepeaterMargin,
            boolean wifiFlag,
            @Nullable Integer channel,
            boolean mobileFlag,
            @Nullable Integer bandwidth,
            @Nullable Integer distance,
            @Nullable Integer rnc,
            @Nullable Integer band,
            @Nullable Integer lteBandwidth,
            @Nullable Integer earfcn,
            @Nullable Integer distanceFromCell,
            @Nullable Integer timingAdvance,
            @Nullable Integer source,
            @Nullable String serialNumber,
            @Nullable String cpeModel,
            @Nullable String cpeFirmwareVersion,
            @Nullable LineType lineTypeValue,
            @Nullable Long rxBandwidth,
            @Nullable Long txBandwidth,
            @Nullable Double rxLoadPercent,
            @Nullable Double txLoadPercent,
            @Nullable Long rxLineSpeed,
            @Nullable Long txLineSpeed,
            @Nullable Long rxPacketsErrors,
            @Nullable Long txPacketsErrors,
            @Nullable Long rxPacketsDiscards,
            @Nullable Long txPacketsDiscards,
            @Nullable String primaryDns,
            @Nullable String secondaryDns,
            @Nullable Double memoryLoad,
            @Nullable Integer agentUptime,
            @Nullable Integer rebootNumber,
            @Nullable Integer agentRssi,
            @Nullable Integer agentRate,
            @Nullable Integer agentMcs,
            @Nullable String agentBand,
            @Nullable String ipAddress,
            @Nullable Double cpuLoad,
            @Nullable Long localCrc,
            @Nullable Long remoteCrc,
            @Nullable Long localHec,
            @Nullable Long remoteHec,
            @Nullable Integer activeDevices,
            @Nullable Integer wifiDevices,
            @Nullable Integer devices5GHz,
            @Nullable Integer ethernetDevices,
            @Nullable Integer plcDevices,
            @Nullable Integer devices24GHzBelowRssi,
            @Nullable Integer devices24GHzAboveRssiLowPhyRate,
            @Nullable Integer devices5GHzBelowRssi,
            @Nullable Integer devices5GHzAboveRssiLowPhyRate) {
        // From Wi-Fi access points part
        this.wifi5GHzBestChannel = wifi5GHzBestChannel;
        // Field-by-field copy with no validation or conversion. Each parameter maps to the field
        // of the same name, except mobileFlag, which build() fills from the builder's connected
        // flag.
        this.wifi5GHzBestChannelMargin = wifi5GHzBestChannelMargin;
        this.bestConcurrentApSignalLevel = bestConcurrentApSignalLevel;
        this.concurrentAccessPoints = concurrentAccessPoints;
        this.free5GChannels = free5GChannels;
        this.dualBand = dualBand;

        this.worstInterfererMargin = worstInterfererMargin;
        this.aps24GHz = aps24GHz;
        this.aps5GHz = aps5GHz;
        this.sinrInterferingAps = sinrInterferingAps;
        this.rssiInterferingAps = rssiInterferingAps;
        this.repeaters = repeaters;
        this.repeaters24GHz = repeaters24GHz;
        this.repeaters5GHz = repeaters5GHz;
        this.bestRepeaterMargin = bestRepeaterMargin;

        // The only two primitive inputs, so unlike the rest they can never be null.
        this.timestampValue = timestampValue;
        this.bandwidthValue = bandwidthValue;

        // From gps part
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;

        // From radio part
        this.operatorLabel = operatorLabel;
        this.networkStatusCode = networkStatusCode;
        this.dataStatusCode = dataStatusCode;
        this.mcc = mcc;
        this.mnc = mnc;
        this.cid = cid;
        this.lac = lac;
        this.technologyKey = technologyKey;
        this.pscOrPci = pscOrPci;
        this.rssiDbm = rssiDbm;
        this.cqi = cqi;
        this.servedSignal = servedSignal;
        this.speed = speed;
        this.altitude = altitude;
        this.technologyLabel = technologyLabel;


        // Wi-Fi
        this.deviceLabel = deviceLabel;
        this.wifiStatusCode = wifiStatusCode;
        this.ssid = ssid;
        this.bssid = bssid;
        this.frequency = frequency;
        this.wifiSpeed = wifiSpeed;
        this.wifiRssi = wifiRssi;

        // Network
        this.networkLabel = networkLabel;

        // Extended info from Gps part
        this.latitudeExtended = latitudeExtended;
        this.longitudeExtended = longitudeExtended;
        this.accuracyExtended = accuracyExtended;
        this.timestamp = timestamp;
        // Already formatted text; no date arithmetic happens here.
        this.timestampText = timestampText;

        // From Wi-Fi part
        this.wifiFlag = wifiFlag;

        this.channel = channel;
        // Receives the builder's connected flag.
        this.mobileFlag = mobileFlag;
        this.bandwidth = bandwidth;
        this.distance = distance;
        this.rnc = rnc;

        this.band = band;
        this.lteBandwidth = lteBandwidth;
        this.earfcn = earfcn;
        this.distanceFromCell = distanceFromCell;
        this.timingAdvance = timingAdvance;
        this.source = source;
        this.serialNumber = serialNumber;

        this.cpeModel = cpeModel;
        this.cpeFirmwareVersion = cpeFirmwareVersion;
        this.lineTypeValue = lineTypeValue;
        this.rxBandwidth = rxBandwidth;
        this.txBandwidth = txBandwidth;

        this.rxLoadPercent = rxLoadPercent;
        this.txLoadPercent = txLoadPercent;

        this.rxLineSpeed = rxLineSpeed;
        this.txLineSpeed = txLineSpeed;
        this.rxPacketsErrors = rxPacketsErrors;
        this.txPacketsErrors = txPacketsErrors;
        this.rxPacketsDiscards = rxPacketsDiscards;
        this.txPacketsDiscards = txPacketsDiscards;

        this.primaryDns = primaryDns;
        this.secondaryDns = secondaryDns;
        this.memoryLoad = memoryLoad;
        this.agentUptime = agentUptime;
        this.rebootNumber = rebootNumber;
        this.agentRssi = agentRssi;
        this.agentRate = agentRate;
        this.agentMcs = agentMcs;
        this.agentBand = agentBand;
        this.ipAddress = ipAddress;
        this.cpuLoad = cpuLoad;

        this.localCrc = localCrc;
        this.remoteCrc = remoteCrc;
        this.localHec = localHec;
        this.remoteHec = remoteHec;
        this.activeDevices = activeDevices;
        this.wifiDevices = wifiDevices;
        this.devices5GHz = devices5GHz;
        // Takes the value of the builder's EthernetDevices field, passed by position.
        this.ethernetDevices=ethernetDevices;
        this.plcDevices = plcDevices;
        this.devices24GHzBelowRssi=devices24GHzBelowRssi;
        this.devices24GHzAboveRssiLowPhyRate=devices24GHzAboveRssiLowPhyRate;
        this.devices5GHzBelowRssi=devices5GHzBelowRssi;
        this.devices5GHzAboveRssiLowPhyRate=devices5GHzAboveRssiLowPhyRate;
    }

    /**
     * Null unless setGpsPart ran on the builder, since no single setter writes the extended
     * coordinates.
     */
    @Nullable Double getLatitudeExtended() {
        return latitudeExtended;
    }

    @Nullable
    Double getLongitude() {
        return longitude;
    }

    @Nullable
    Double getLongitudeExtended() {
        return longitudeExtended;
    }

    /**
     * Public, unlike most getters here, which are package-private and visible only inside the
     * postprocessing package.
     */
    public long getTimestampValue() {
        return timestampValue;
    }

    @Nullable
    Integer getWifiDevices() {
        return wifiDevices;
    }

    /**
     * GPS fix time from setGpsPart or setTimestamp; null when neither ran.
     */
    @Nullable
    Long getTimestamp() {
        return timestamp;
    }

    @NonNull
    String getLineType() {
        return timestampText;
    }

    @Nullable
    Integer getWifi5GHzBestChannel() {
        return wifi5GHzBestChannel;
    }

    @Nullable
    String getNetworkLabel() {
        return networkLabel;
    }

    /**
     * Primitive constructor input, so it always has a value, unlike the nullable getBandwidth.
     */
    double getBandwidthValue() {
        return bandwidthValue;
    }

    @Nullable
    Integer getWifi5GHzBestChannelMargin() {
        return wifi5GHzBestChannelMargin;
    }

    @Nullable
    String getIpAddress() {
        return ipAddress;
    }

    @Nullable
    Integer getBandwidth() {
        return bandwidth;
    }

    @Nullable
    Integer getBestConcurrentApSignalLevel() {
        return bestConcurrentApSignalLevel;
    }

    @Nullable
    String getBssid() {
        return bssid;
    }

    @Nullable
    Integer getChannel() {
        return channel;
    }

    @Nullable
    Double getMemoryLoad() {
        return memoryLoad;
    }

    @Nullable
    Integer getConcurrentAccessPoints() {
        return concurrentAccessPoints;
    }

    @Nullable
    Integer getFree5GChannels() {
        return free5GChannels;
    }

    @Nullable
    Integer getDistance() {
        return distance;
    }

    @Nullable Integer getPlcDevices() {
        return plcDevices; }

    @Nullable
    public Integer getFrequency() {
        return frequency;
    }

    @Nullable
    String getPrimaryDns() {
        return primaryDns;
    }

    @Nullable
    public Integer getWifiRssi() {
        return wifiRssi;
    }

    @Nullable
    Integer getRssiInterferingAps() { return rssiInterferingAps; }


    @Nullable
    public Integer getWifiSpeed() {
        return wifiSpeed;
    }

    @Nullable
    Integer getSource() {
        return source;
    }

    @Nullable
    String getSsid() {
        return ssid;
    }

    @Nullable
    Integer getBand() {
        return band;
    }

    /**
     * Returns the code from setWifiPart (the EQWiFiStatus ordinal, or UNKNOWN's ordinal for a null
     * status) or the raw value from setWifiStatusCode.
     */
    @Nullable
    Integer getWifiStatus() {
        return wifiStatusCode;
    }

    @Nullable
    Integer getLteBandwidth() {
        return lteBandwidth;
    }

    @Nullable
    Integer getWorstInterfererMargin() {
        return worstInterfererMargin;
    }

    /**
     * Needed to read getPscOrPci correctly, since the generation behind this key decides whether
     * that value is a PSC or a PCI.
     */
    @Nullable
    Integer getTechnologyKey() {
        return technologyKey;
    }

    @Nullable
    Double getAccuracy() {
        return accuracy;
    }

    /**
     * False both when the part reported no 5 GHz support and when no Wi-Fi data reached the
     * builder, so the two cases cannot be told apart here.
     */
    boolean isWifiFlag() {
        return wifiFlag;
    }

    @Nullable
    Integer getCid() {
        return cid;
    }

    @Nullable
    Double getLatitude() {
        return latitude;
    }

    @Nullable
    Boolean getGpsEnabled() {
        return dualBand;
    }

    /**
     * Reports the builder's connected flag. It is false when neither setWifiPart nor setConnected
     * ran.
     */
    public boolean isMobileFlag() {
        return mobileFlag;
    }

    @Nullable
    Integer getCqi() {
        return cqi;
    }

    @Nullable
    Integer getDataStatusCode() {
        return dataStatusCode;
    }

    @Nullable
    Integer getDistanceFromCell() {
        return distanceFromCell;
    }

    @Nullable
    Integer getEarfcn() {
        return earfcn;
    }

    @Nullable
    Integer getLac() {
        return lac;
    }

    @Nullable
    Integer getMcc() {
        return mcc;
    }

    @Nullable
    Integer getMnc() {
        return mnc;
    }

    @Nullable
    Integer getDevices24GHzAboveRssiLowPhyRate() {
        return devices24GHzAboveRssiLowPhyRate;
    }

    @Nullable
    Integer getNetworkStatusCode() {
        return networkStatusCode;
    }

    @Nullable Integer getDevices24GHzBelowRssi() { return devices24GHzBelowRssi; }

    /**
     * When filled by setRadioPart, this is a PSC for 3G, a PCI for 4G, and null for any other
     * generation.
     */
    @Nullable
    Integer getPscOrPci() {
        return pscOrPci;
    }

    @Nullable Integer getRepeaters24GHz() { return repeaters24GHz; }

    @Nullable
    Integer getRnc() {
        return rnc;
    }

    @Nullable
    Integer getDevices5GHzAboveRssiLowPhyRate() {
        return devices5GHzAboveRssiLowPhyRate;
    }

    @Nullable
    Integer getRssiDbm() {
        return rssiDbm;
    }

    @Nullable
    Integer getDevices5GHzBelowRssi() { return devices5GHzBelowRssi; }

    @Nullable
    Float getServedSignal() {
        return servedSignal;
    }

    @Nullable
    Integer getDevices5GHz() {
        return devices5GHz;
    }

    @Nullable
    Float getSpeed() {
        return speed;
    }

    @Nullable Integer getRepeaters5GHz() { return repeaters5GHz; }

    @Nullable
    Float getAltitude() {
        return altitude;
    }

    @Nullable Integer getAps24GHz() { return aps24GHz; }

    @Nullable
    Integer getTimingAdvance() {
        // Already narrowed to an Integer by setRadioPart, whatever numeric type the part returned.
        return timingAdvance;
    }

    @Nullable Integer getAps5GHz() { return aps5GHz; }

    @Nullable Integer getRebootNumber() { return rebootNumber; }

    @Nullable Integer getActiveDevices() { return activeDevices; }

    @Nullable
    public Long getRemoteCrc() {
        return remoteCrc;
    }

    @Nullable
    String getTechnologyLabel() {
        return technologyLabel;
    }

    @Nullable
    public Long getRemoteHec() {
        return remoteHec;
    }

    @Nullable
    String getAgentBand() {
        return agentBand;
    }

    @Nullable Integer getRepeaters() { return repeaters; }

    @Nullable Integer getAgentMcs() {
        return agentMcs;
    }

    /**
     * The gateway byte and packet counters have public getters, while the load percentages and
     * text fields are package-private.
     */
    @Nullable
    public Long getRxBandwidth() {
        return rxBandwidth;
    }

    @Nullable
    public Integer getAgentRate() {
        return agentRate;
    }

    @Nullable
    public Long getRxLineSpeed() {
        return rxLineSpeed;
    }

    @Nullable
    public Integer getAgentRssi() {
        return agentRssi;
    }

    @Nullable
    Double getRxLoadPercent() {
        return rxLoadPercent;
    }

    @Nullable
    Integer getAgentUptime() {
        return agentUptime;
    }

    @Nullable
    public Long getRxPacketsDiscards() {
        return rxPacketsDiscards;
    }

    @Nullable
    String getCellName() {
        return operatorLabel;
    }

    @Nullable
    public Long getRxPacketsErrors() {
        return rxPacketsErrors;
    }

    @Nullable Integer getBestRepeaterMargin() { return bestRepeaterMargin; }

    @Nullable Integer getSinrInterferingAps() { return sinrInterferingAps; }

    @Nullable
    String getCpeFirmwareVersion() {
        return cpeFirmwareVersion;
    }

    @Nullable
    String getSecondaryDns() {
        return secondaryDns;
    }

    @Nullable
    String getCpeModel() {
        return cpeModel;
    }

    @Nullable
    String getSerialNumber() {
        return serialNumber;
    }

    @Nullable
    Double getCpuLoad() {
        return cpuLoad;
    }

    @Nullable
    String getDeviceLabel() {
        return deviceLabel;
    }

    /**
     * Returns the gateway line type enum. It is null unless setGatewayPart or setLineTypeValue
     * ran.
     */
    @Nullable
    public LineType getLineTypeValue() {
        return lineTypeValue;
    }

    /**
     * Null unless setGpsPart ran; setAccuracy does not reach this field.
     */
    @Nullable
    Double getAccuracyExtended() {
        return accuracyExtended;
    }

    @Nullable
    public Long getLocalCrc() {
        return localCrc;
    }

    @Nullable
    public Long getLocalHec() {
        return localHec;
    }

    @Nullable
    Integer getWifiStatusCode() {
        return ethernetDevices;
    }

    /**
     * Gateway counter; null unless setGatewayPart or setTxBandwidth ran on the builder.
     */
    @Nullable
    public Long getTxBandwidth() {
        return txBandwidth;
    }

    @Nullable
    public Long getTxLineSpeed() {
        return txLineSpeed;
    }

    @Nullable
    Double getTxLoadPercent() {
        return txLoadPercent;
    }

    @Nullable
    public Long getTxPacketsDiscards() {
        return txPacketsDiscards;
    }

    /**
     * Null unless setGatewayPart or setTxPacketsErrors ran on the builder.
     */
    @Nullable
    public Long getTxPacketsErrors() {
        return txPacketsErrors;
    }
}
