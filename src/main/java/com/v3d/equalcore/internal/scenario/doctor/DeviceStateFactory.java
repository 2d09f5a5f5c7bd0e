/*
 * Gathers a DeviceState from live sources. Each KPI part is created empty and passed to the KPI
 * provider's fillKpi, and the returned part goes to the matching Builder method. Data saver status
 * and detailed state come from the connectivity monitor. A radio part is requested twice through
 * separate fillKpi calls: once for network and data status, and once stored whole as the radio.
 */
package com.v3d.equalcore.internal.scenario.doctor;

import com.v3d.equalcore.internal.connectivity.NetworkConnectivityMonitor;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQScreenKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQSimKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQTechnologyKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQWiFiKpiPart;
import com.v3d.equalcore.internal.provider.KpiProviderService;

public class DeviceStateFactory {
    public DeviceState buildState(KpiProviderService serviceKpi, NetworkConnectivityMonitor networkConnectivityMonitor) {
        return new DeviceState.Builder()
                .withSimKpi(serviceKpi.fillKpi(new EQSimKpiPart()))
                .withWifiKpi(serviceKpi.fillKpi(new EQWiFiKpiPart()))
                .withNetworkKpi(serviceKpi.fillKpi(new EQRadioKpiPart()))
                .withTechnology(serviceKpi.fillKpi(new EQTechnologyKpiPart()))
                .withDataSaverStatus(networkConnectivityMonitor.getRestrictBackgroundStatus())
                .withDetailedState(networkConnectivityMonitor.getDetailedState())
                .withScreenKpi(serviceKpi.fillKpi(new EQScreenKpiPart()))
                .withRadio(serviceKpi.fillKpi(new EQRadioKpiPart()))
                .build();
    }
}
