/*
 * Gathers one KPI snapshot from the device's providers and summarizes raw MScore samples. collect
 * asks the shared KpiProviderService to fill GPS, radio, SIM, Wi-Fi, device and IP parts, maps
 * fetched gateway data through GatewayKpiPartMapper, and hands every part to KpiSnapshot.Builder.
 * RawDataSummary.summarize folds a list of MScoreRawData into one timestamp, score and
 * activity-time triple, or returns null for an empty list.
 */
package com.v3d.equalcore.internal.scenario.kpi.postprocessing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.gateway.model.GatewayDataFetcherConfiguration;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.kpi.part.EQDeviceKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQIpAddressKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQSimKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQWiFiKpiPart;
import com.v3d.equalcore.internal.kpi.part.GatewayKpiPart;
import com.v3d.equalcore.internal.kpi.part.WifiAccessPointsKpiPart;
import com.v3d.equalcore.internal.kpi.rawdata.MScoreRawData;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.impl.connection.ConnectionProvider;
import com.v3d.equalcore.internal.provider.impl.connection.address.IpAddresses;
import com.v3d.equalcore.internal.provider.impl.gateway.GatewayKpiPartMapper;
import com.v3d.equalcore.internal.utils.FormatUtils;

import java.util.List;
import java.util.Set;

public class KpiCollector {

    /**
     * Fills every part in collect except the gateway part, for which it only fetches the raw
     * gateway data.
     */
    @NonNull
    private final KpiProviderService provider;

    @NonNull
    private final GatewayKpiPartMapper gatewayProvider;

    public KpiCollector(@NonNull KpiProviderService provider, @NonNull GatewayKpiPartMapper gatewayProvider) {
        this.provider = provider;
        this.gatewayProvider = gatewayProvider;
    }

    /**
     * Each call builds fresh part objects, so nothing carries over between snapshots; couples and
     * the fetcher configurations are only passed through to the provider.
     */
    public KpiSnapshot collect(long updateIntervalSeconds, double score, long currentTimestamp,
                               boolean wifiEnabled, @NonNull Set<Integer> couples,
                               @Nullable List<GatewayDataFetcherConfiguration> gatewayDataFetcherConfigurations, boolean adjacent) {
        EQGpsKpiPart gpsKpi = provider.fillKpi(new EQGpsKpiPart());

        EQRadioKpiPart radioKpi = provider.fillKpi(new EQRadioKpiPart());

        EQSimKpiPart simKpiPart = provider.fillKpi(new EQSimKpiPart());

        EQWiFiKpiPart wifiKpi = provider.fillKpi(new EQWiFiKpiPart());

        WifiAccessPointsKpiPart wifiAccessPointsKpi = new WifiAccessPointsKpiPart();

        // Needs wifiKpi filled first, because the interface address is looked up from its private
        // IP.
        GatewayKpiPart gatewayKpiPart = gatewayProvider.toKpiPart(provider.getGatewayData(gatewayDataFetcherConfigurations), IpAddresses.getInterfaceAddress(wifiKpi.getPrivateIp()));

        // When Wi-Fi is off the access-point part stays as constructed and is still set on the
        // snapshot.
        if (wifiEnabled) {
            provider.fillKpiWithParams(wifiAccessPointsKpi, couples, -70, -70, 15, 15);
        }

        EQDeviceKpiPart deviceKpi = provider.fillKpi(new EQDeviceKpiPart());

        // Errors from this KPI extractor are ignored: the KPI then keeps an "empty" EQIpAddressKpiPart object.
        EQIpAddressKpiPart ipAddressKpiPart = new EQIpAddressKpiPart();
        // Only EQFunctionalException is swallowed; any other exception from the lookup, the cast
        // or the fill leaves collect.
        try
        {
            ConnectionProvider kpiProvider = (ConnectionProvider) provider.getProvider(ipAddressKpiPart);
            // The provider returns the part to keep, so its result replaces the local empty one.
            ipAddressKpiPart = kpiProvider.fillIpKpi(false, ipAddressKpiPart);
        }
        catch (EQFunctionalException exception)
        {
            /* Do nothing */
        }

        // The labels below read the IP, device and SIM parts gathered above; the constructor takes
        // timestamp, score, then update interval.
        return new KpiSnapshot.Builder(currentTimestamp, score, updateIntervalSeconds)
                .setGpsPart(gpsKpi)
                .setRadioPart(radioKpi)
                .setWifiPart(wifiKpi, adjacent)
                .setTechnologyLabel(ipAddressKpiPart.getPrivateIpAddress())
                .setOperatorLabel(deviceKpi.getSdkVersion())
                .setNetworkLabel(deviceKpi.getDeviceIMEI())
                .setDeviceLabel(simKpiPart.getImsi())
                .setWifiAccessPointsPart(wifiAccessPointsKpi)
                .setGatewayPart(gatewayKpiPart)
                .build();
    }

    public static class RawDataSummary {
        private final long timestamp;
        private final double score;
        private final long totalActivityTime;

        private RawDataSummary(long timestamp, double score, long totalActivityTime) {
            this.timestamp = timestamp;
            this.score = score;
            this.totalActivityTime = totalActivityTime;
        }

        /**
         * Bytes and activity time are summed to derive the score, the timestamp comes from the
         * first entry only, and the reported total activity time is the largest per-entry value.
         * Example: entries with bytes 1000 and 3000, activity time 2 and 6, and total activity
         * time 10 and 15 give computeBitrateDouble(4000, 8) and a total activity time of 15.
         */
        @Nullable
        public static RawDataSummary summarize(@NonNull List<MScoreRawData> mscoreRawDataList) {
            if (!mscoreRawDataList.isEmpty()) {
                final MScoreRawData firstMScoreRawData = mscoreRawDataList.get(0);

                long totalBytes = 0;
                long totalActivityTime = 0;
                long totalTimeSinceTestStart = 0; // multiple value that is not summed

                for (MScoreRawData mScoreRawData : mscoreRawDataList) {
                    totalBytes += mScoreRawData.getBytesTransfered();
                    totalActivityTime += mScoreRawData.getActivityTime();
                    totalTimeSinceTestStart = Math.max(totalTimeSinceTestStart, mScoreRawData.getTotalActivityTime());
                }

                final double score = FormatUtils.computeBitrateDouble(totalBytes, totalActivityTime);
                return new RawDataSummary(firstMScoreRawData.getTimestamp(), score, totalTimeSinceTestStart);
            } else {
                return null;
            }
        }

        public long getTimestamp() {
            return timestamp;
        }

        public long getTotalActivityTime() {
            return totalActivityTime;
        }

        public double getScore() {
            return score;
        }
    }
}
