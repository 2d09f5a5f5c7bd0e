/*
 * For each geographic bounds, a WiFi time-to-service value as a Double.
 */
package com.v3d.equalcore.external.manager.result.data.cube;

import java.util.Map;

public interface EQWifiPerfResults {
    Map<EQLatLngBounds, Double> getTimeToService();
}
