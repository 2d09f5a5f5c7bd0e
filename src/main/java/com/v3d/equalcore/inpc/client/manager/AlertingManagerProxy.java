/*
 * Gives the client one entry point to alerts, drawing on three hub endpoints. Alert preparation,
 * storage and listing go to the alerting endpoint; data usage figures go to the volume results
 * endpoint; battery levels go to the battery levels endpoint. isAvailable checks only the alerting
 * endpoint, so it says nothing about the other two. Each endpoint is looked up from the hub at
 * call time.
 */
package com.v3d.equalcore.inpc.client.manager;

import androidx.annotation.NonNull;

import com.v3d.equalcore.connection.ConnectableManager;
import com.v3d.equalcore.connection.EndpointHub;
import com.v3d.equalcore.external.manager.EQManagerInterface;
import com.v3d.equalcore.external.manager.alerting.alert.EQAlert;
import com.v3d.equalcore.external.manager.alerting.alert.EQBatteryAlert;
import com.v3d.equalcore.external.manager.alerting.alert.EQWiFiVolumeAlert;
import com.v3d.equalcore.external.manager.alerting.data.EQBatteryLevelsAlerting;
import com.v3d.equalcore.external.manager.alerting.data.EQVolumeResultAlerting;

import java.util.Date;
import java.util.List;

/**
 * Client manager of the alerts, available while its endpoint is bound.
 */
public class AlertingManagerProxy implements EQManagerInterface, ConnectableManager {

    @NonNull
    private final EndpointHub hub;

    public AlertingManagerProxy(@NonNull EndpointHub hub) {
        this.hub = hub;
    }

    @Override
    public boolean isAvailable() {
        return hub.getAlertingEndpoint().isAvailable();
    }

    /**
     * Hands back an alert object from the endpoint, which the caller can then pass to
     * createOrUpdateAlert.
     */
    public EQWiFiVolumeAlert prepareWifiVolumeAlert() {
        return hub.getAlertingEndpoint().prepareWifiVolumeAlert();
    }

    public EQBatteryAlert prepareBatteryAlert() {
        return hub.getAlertingEndpoint().prepareBatteryAlert();
    }

    public void createOrUpdateAlert(EQAlert alert) {
        hub.getAlertingEndpoint().createOrUpdateAlert(alert);
    }

    public List<EQAlert> getAlerts() {
        return hub.getAlertingEndpoint().getAlerts();
    }

    /**
     * The alert and date go unchanged to the volume results endpoint, not the alerting one.
     */
    public EQVolumeResultAlerting getDataUsagePerTypes(EQAlert alert, Date when) {
        return hub.getVolumeResultsEndpoint().getDataUsagePerTypes(alert, when);
    }

    public EQBatteryLevelsAlerting getBatteryLevels(EQAlert alert) {
        return hub.getBatteryLevelsEndpoint().getBatteryLevels(alert);
    }
}
