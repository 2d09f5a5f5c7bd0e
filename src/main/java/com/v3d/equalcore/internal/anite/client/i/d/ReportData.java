/*
 * Holds an immutable snapshot of radio, Wi-Fi, SIM, device and GPS values for one report, built
 * with the nested Builder from KPI parts and read back through package-private getters by
 * ReportFormatter. Every field may be null, which the formatter writes as an empty column.
 */
package com.v3d.equalcore.internal.anite.client.i.d;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQWiFiKpiPart;
import com.v3d.equalcore.internal.utils.EnumConverter;

final class ReportData {
    /**
     * Fields are declared in the same order as the columns ReportFormatter writes and as the
     * constructor parameters; keep all three in step when adding a value.
     */
    @Nullable private final String sessionSdkVersion;
    private final @Nullable Integer networkStatus;
    private final @Nullable Integer dataState;
    private final @Nullable Integer mcc;
    private final @Nullable Integer mnc;
    private final @Nullable Integer cid;
    private final @Nullable Integer lac;
    /**
     * Holds a code produced by EnumConverter from the radio bearer, not the enum itself;
     * networkStatus and dataState are likewise stored as codes.
     */
    private final @Nullable Integer radioBearer;
    /**
     * Holds the PSC on 3G and the PCI on 4G; for any other generation addRadio does not set it.
     */
    private final @Nullable Integer psc;
    private final @Nullable Integer rssiDbm;
    private final @Nullable Integer cqi;
    private final @Nullable Float servedSignal;
    private final @Nullable Float servedQuality;
    private final @Nullable Float snr;
    private final @Nullable String privateIpAddress;
    private final @Nullable String imsi;
    private final @Nullable Integer wifiType;
    private final @Nullable String ssid;
    private final @Nullable String bssid;
    /**
     * Always null: the builder has no setter for it and addWifi assigns null, so its column is
     * always empty.
     */
    private final @Nullable Integer reserved;
    private final @Nullable Integer wifiSpeed;
    private final @Nullable Integer wifiRssi;
    private final @Nullable String deviceImei;
    private final @Nullable Double latitude;
    private final @Nullable Double longitude;
    private final @Nullable Double accuracy;
    private final @Nullable Long time;

    @Nullable
    Integer getWifiType() {
        return wifiType;
    }

    @Nullable
    String getPrivateIpAddress() {
        return privateIpAddress;
    }

    /**
     * Exposes the sessionSdkVersion field, which is set through Builder.setSdkVersion.
     */
    @Nullable
    String getSdkVersion() {
        return sessionSdkVersion;
    }

    @Nullable
    Double getAccuracy() {
        return accuracy;
    }

    @Nullable
    Double getLatitude() {
        return latitude;
    }

    @Nullable
    Double getLongitude() {
        return longitude;
    }

    @Nullable
    Long getTime() {
        // Timestamp taken from the GPS part, not the time the report was collected.
        return time;
    }

    @Nullable
    String getDeviceImei() {
        return deviceImei;
    }

    @Nullable
    Integer getRadioBearer() {
        return radioBearer;
    }

    @Nullable
    Integer getCid() {
        return cid;
    }

    @Nullable
    Integer getCqi() {
        return cqi;
    }

    @Nullable
    Integer getDataState() {
        return dataState;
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
    Integer getNetworkStatus() {
        return networkStatus;
    }

    @Nullable
    Integer getPsc() {
        return psc;
    }

    @Nullable
    Integer getRssiDbm() {
        return rssiDbm;
    }

    @Nullable
    Float getServedSignal() {
        return servedSignal;
    }

    @Nullable
    Float getServedQuality() {
        return servedQuality;
    }

    @Nullable
    Float getSnr() {
        return snr;
    }

    @Nullable
    String getImsi() {
        return imsi;
    }

    @Nullable
    String getBssid() {
        return bssid;
    }

    @Nullable
    Integer getReserved() {
        return reserved;
    }

    @Nullable
    Integer getWifiRssi() {
        return wifiRssi;
    }

    @Nullable
    Integer getWifiSpeed() {
        return wifiSpeed;
    }

    @Nullable
    String getSsid() {
        return ssid;
    }

    /**
     * Private so that instances come only from Builder.build. Arguments are positional and many
     * share a type, so swapping two Integer or Float arguments compiles without error and silently
     * moves values between columns.
     */
    private ReportData(@Nullable final String sessionSdkVersion,
                       @Nullable final Integer networkStatus,
                       @Nullable final Integer dataState,
                       @Nullable final Integer mcc,
                       @Nullable final Integer mnc,
                       @Nullable final Integer cid,
                       @Nullable final Integer lac,
                       @Nullable final Integer radioBearer,
                       @Nullable final Integer psc,
                       @Nullable final Integer rssiDbm,
                       @Nullable final Integer cqi,
                       @Nullable final Float servedSignal,
                       @Nullable final Float servedQuality,
                       @Nullable final Float snr,
                       @Nullable final String privateIpAddress,
                       @Nullable final String imsi,
                       @Nullable final Integer wifiType,
                       @Nullable final String ssid,
                       @Nullable final String bssid,
                       @Nullable final Integer reserved,
                       @Nullable final Integer wifiSpeed,
                       @Nullable final Integer wifiRssi,
                       @Nullable final String deviceImei,
                       @Nullable final Double latitude,
                       @Nullable final Double longitude,
                       @Nullable final Double accuracy,
                       @Nullable final Long time
    ) {
        this.sessionSdkVersion = sessionSdkVersion;
        this.networkStatus = networkStatus;
        this.dataState = dataState;
        this.mcc = mcc;
        this.mnc = mnc;
        this.cid = cid;
        this.lac = lac;
        this.radioBearer = radioBearer;
        this.psc = psc;
        this.rssiDbm = rssiDbm;
        this.cqi = cqi;
        this.servedSignal = servedSignal;
        this.servedQuality = servedQuality;
        this.snr = snr;
        this.privateIpAddress = privateIpAddress;
        this.imsi = imsi;
        this.wifiType = wifiType;
        this.ssid = ssid;
        this.bssid = bssid;
        this.reserved = reserved;
        this.wifiSpeed = wifiSpeed;
        this.wifiRssi = wifiRssi;
        this.deviceImei = deviceImei;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.time = time;
    }

    /**
     * Collects values group by group. Each add or set call overwrites what an earlier call stored
     * for the same fields, and any field never set stays null in the built report. Calls may come
     * in any order, and build can be called more than once, each time producing a new ReportData
     * from the current values.
     */
    public static final class Builder {
        private String sessionSdkVersion;
        private Integer networkStatus;
        private Integer dataState;
        private Integer mcc;
        private Integer mnc;
        private Integer cid;
        private Integer lac;
        private Integer radioBearer;
        private Integer psc;
        private Integer rssiDbm;
        private Integer cqi;
        private Float servedSignal;
        private Float servedQuality;
        private Float snr;
        private String privateIpAddress;
        private String imsi;
        private Integer wifiType;
        private String ssid;
        private String bssid;
        private Integer reserved;
        private Integer wifiSpeed;
        private Integer wifiRssi;
        private String deviceImei;
        private Double latitude;
        private Double longitude;
        private Double accuracy;
        private Long time;

        Builder() {
        }

        /**
         * Copies latitude, longitude, accuracy and timestamp from the GPS part's proto getters;
         * the part must not be null.
         */
        Builder addGps(@NonNull final EQGpsKpiPart gpsPart) {
            latitude = gpsPart.getProtoLatitude();
            longitude = gpsPart.getProtoLongitude();
            accuracy = gpsPart.getProtoAccuracy();
            time = gpsPart.getProtoTime();
            return this;
        }

        Builder setSdkVersion(@Nullable final String sdkVersion) {
            sessionSdkVersion = sdkVersion;
            return this;
        }

        Builder setDeviceImei(@Nullable final String deviceImei) {
            this.deviceImei = deviceImei;
            return this;
        }

        Builder setImsi(@Nullable final String imsi) {
            this.imsi = imsi;
            return this;
        }

        Builder addRadio(@NonNull final EQRadioKpiPart radioPart) {
            // Network and data states are stored as integer codes from EnumConverter rather than
            // as enums.
            networkStatus = EnumConverter.networkStatusToCode(radioPart.getNetworkStatus());
            dataState = EnumConverter.dataStatusToCode(radioPart.getDataState());
            mcc = radioPart.getProtoMcc();
            mnc = radioPart.getProtoMnc();
            cid = radioPart.getProtoCid();
            lac = radioPart.getProtoLac();
            radioBearer = EnumConverter.NetworkTypeConverter.radioBearerToCode(radioPart.getRadioBearer());
            // The generation decides which cell identifier fills psc: NORM_3G reads the PSC and
            // NORM_4G the PCI. Any other generation assigns nothing, so psc stays null on a fresh
            // builder but keeps the value from an earlier addRadio call on the same builder.
            if (radioPart.getTechnology().getGeneration() == EQNetworkGeneration.NORM_3G) {
                psc = radioPart.getPsc();
            } else if (radioPart.getTechnology().getGeneration() == EQNetworkGeneration.NORM_4G){
                psc = radioPart.getPci();
            }
            rssiDbm = radioPart.getProtoRssiDbm();
            // CQI, served signal, served quality and SNR all come from the extended radio part,
            // which is fetched again for each value.
            cqi = radioPart.getRadioKpiPartExtended().getProtoCqi();
            servedSignal = radioPart.getRadioKpiPartExtended().getProtoServedSignal();
            servedQuality = radioPart.getRadioKpiPartExtended().getProtoServedQuality();
            snr = radioPart.getRadioKpiPartExtended().getProtoSnr();

            return this;
        }

        Builder addWifi(@NonNull final EQWiFiKpiPart wifiPart) {
            wifiType = wifiPart.getProtoType();
            ssid = wifiPart.getProtoSsid();
            bssid = wifiPart.getProtoBssid();
            reserved = null;
            wifiSpeed = wifiPart.getProtoSpeed();
            wifiRssi = wifiPart.getProtoRssi();
            return this;
        }

        Builder setPrivateIpAddress(@Nullable final String privateIpAddress) {
            this.privateIpAddress = privateIpAddress;
            return this;
        }

        /**
         * Passes the fields in constructor parameter order. The builder is not reset, so reusing
         * it after build carries earlier values into the next report.
         */
        ReportData build() {
            return new ReportData(sessionSdkVersion, networkStatus, dataState, mcc, mnc, cid, lac, radioBearer, psc, rssiDbm, cqi, servedSignal, servedQuality, snr, privateIpAddress, imsi, wifiType, ssid, bssid, reserved, wifiSpeed, wifiRssi, deviceImei, latitude, longitude, accuracy, time);
        }

    }

}
