/*
 * Gathers a one-shot snapshot of device KPIs for a report. Five KPI parts are filled through the
 * provider service and the IP address part through the connection provider, then selected values
 * are copied into a ReportData with its builder. The class keeps no state beyond the provider, so
 * each collect call reads current values.
 */
package com.v3d.equalcore.internal.anite.client.i.d;

import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.kpi.part.EQDeviceKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQIpAddressKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQSimKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQWiFiKpiPart;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.impl.connection.ConnectionProvider;

final class KpiCollector {

    private final KpiProviderService kpiProvider;

    KpiCollector(final KpiProviderService kpiProvider) {
        this.kpiProvider = kpiProvider;
    }

    ReportData collect() {
        final EQGpsKpiPart gpsPart = kpiProvider.fillKpi(new EQGpsKpiPart());
        final EQRadioKpiPart radioPart = kpiProvider.fillKpi(new EQRadioKpiPart());
        final EQSimKpiPart simPart = kpiProvider.fillKpi(new EQSimKpiPart());
        final EQWiFiKpiPart wifiPart = kpiProvider.fillKpi(new EQWiFiKpiPart());
        final EQDeviceKpiPart devicePart = kpiProvider.fillKpi(new EQDeviceKpiPart());
        // Starts from an empty part so that if fillIpKpi throws EQFunctionalException, the report
        // still builds with the unfilled part's private IP instead of failing; other exceptions,
        // including a failed cast, are not caught.
        EQIpAddressKpiPart ipAddressKpiPart = new EQIpAddressKpiPart();
        try {
            ipAddressKpiPart = ((ConnectionProvider) kpiProvider.getProvider(ipAddressKpiPart)).fillIpKpi(false, ipAddressKpiPart);
        } catch (EQFunctionalException e) {
            // ignore
        }

        final ReportData.Builder builder = new ReportData.Builder();

        // Build gps
        builder.addGps(gpsPart);
        builder.addRadio(radioPart);
        builder.addWifi(wifiPart);
        // Only single values are taken from the IP, device and SIM parts, while the GPS, radio and
        // Wi-Fi parts are handed whole to the builder.
        builder.setPrivateIpAddress(ipAddressKpiPart.getPrivateIpAddress());
        builder.setSdkVersion(devicePart.getSdkVersion());
        builder.setDeviceImei(devicePart.getDeviceIMEI());
        builder.setImsi(simPart.getImsi());

        return builder.build();
    }
}
