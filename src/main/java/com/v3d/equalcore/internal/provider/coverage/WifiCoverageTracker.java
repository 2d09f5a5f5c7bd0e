package com.v3d.equalcore.internal.provider.coverage;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.kpi.base.EQCoverageKpi;
import com.v3d.equalcore.internal.kpi.part.EQWiFiKpiPart;
import com.v3d.equalcore.internal.provider.KpiProviderService;

/**
 * Class to manage detections of WiFi coverage changes
 * MAIN USES : Creation of the coverage KPI.
 *
 * HOW DOES IT WORK:
 * 1) Init the coverage KPI, with the last WiFi information as start.
 * 2) Detects if changes appears.
 * 3) Build the KPI
 *
 */
public class WifiCoverageTracker {

    private final String TAG = "V3D-EQ-COVERAGE-SLM";

    @NonNull
    private final KpiProviderService dispatcher;
    private EQWiFiKpiPart wifiInfo;
    private boolean started = false;
    private EQCoverageKpi kpi;

    /**
     * The KPI created here does not go through initKpi until activate() is called.
     */
    WifiCoverageTracker(@NonNull KpiProviderService kpiDispatch) {
        this.dispatcher = kpiDispatch;
        this.kpi = new EQCoverageKpi(EQServiceMode.SLM);
    }

    private void startKpi() {
        EQLog.i(TAG, "init");

        // Start a new coverage KPI
        kpi = new EQCoverageKpi(EQServiceMode.SLM);

        // Enriching kpi
        EQKpiBuilder.getInstance().fillKpi(kpi, System.currentTimeMillis(), System.currentTimeMillis(), dispatcher);

        // We have a WiFi information
        if (wifiInfo != null) {
            kpi.setWifiInfoStart(wifiInfo);
        }
    }

    /**
     * The first call goes through restartKpi, which sets no start WiFi info. Later calls go
     * through startKpi, which copies the last WiFi info as the start of the new KPI.
     */
    void activate() {
        if (!started) {
            started = true;
            restartKpi();
        } else {
            startKpi();
        }
    }

    public void restartKpi() {
        EQLog.i(TAG, "start");

        // Start a new coverage KPI
        kpi = new EQCoverageKpi(EQServiceMode.SLM);

        // Enriching kpi
        EQKpiBuilder.getInstance().fillKpi(kpi, System.currentTimeMillis(), System.currentTimeMillis(), dispatcher);
    }

    /**
     * Base detects change for WiFi part
     *
     * @return TRUE if a change is detected, FALSE otherwise
     */
    boolean detectChange(EQWiFiKpiPart part, int maxRssi, int minRssi, int rssiOffset, int duration, boolean outsideCoverage) {
        // Detect change on WiFi info
        EQLog.v(TAG, "Detect changes from " + wifiInfo + " to " + part);
        // The first event only records a baseline and never reports a change. If part is null,
        // this branch runs again on the next call.
        if (wifiInfo == null) {
            EQLog.i(TAG, "Init the radio for the first time");
            wifiInfo = part;

            if (wifiInfo != null && kpi != null) {
                kpi.setWifiInfoStart(wifiInfo);
            }

            return false;
        }

        // We are not the first event and there is no coverage on the current part
        if (!part.isUnderCoverage() && !wifiInfo.isUnderCoverage()) {
            // No coverage found
            EQLog.i(TAG, "No network found");
            return false;
        }

        // We are not the first event and there is no coverage on the current part, and we own a coverage
        if (!part.isUnderCoverage() && wifiInfo.isUnderCoverage()) {
            // No coverage found
            EQLog.i(TAG, "Lost network connection");
            wifiInfo = part;

            // Losing WiFi coverage counts as a change only when outside-coverage reporting is
            // enabled. The KPI start is left unchanged.
            return outsideCoverage;
        }

        // We are not the first event and there is coverage on the current part, and we do not owned a coverage
        if (part.isUnderCoverage() && !wifiInfo.isUnderCoverage()) {
            EQLog.i(TAG, "Network connection come back");
            wifiInfo = part;

            if(kpi != null) {
                kpi.setWifiInfoStart(wifiInfo);
            }

            return false;
        }

        // -1 on either side means no usable RSSI. The part just replaces the baseline at the end
        // of the method.
        if (part.getRssi() != -1 && wifiInfo.getRssi() != -1) {
            if (part.getRssi() > maxRssi || part.getRssi() < minRssi) {
                EQLog.i(TAG, minRssi + " > " + part.getRssi() + " < " + maxRssi);

                // No coverage change detected
                return false;
            }

            // Example: a baseline of -70 and a reading of -58 give an offset of 12. That counts
            // when rssiOffset is 10. Below the threshold, the baseline is kept so small steps add
            // up.
            int offset = Math.abs(part.getRssi() - wifiInfo.getRssi());
            if (offset < rssiOffset) {
                EQLog.i(TAG, "Offset: " + offset + " < " + rssiOffset);

                // No coverage change detected
                return false;
            }

            if (duration > 0) {
                // The difference is divided by 1000 before it is compared with duration. When the
                // change is older than the window, the baseline and KPI start move and no change
                // is reported.
                long time = (part.getTimestamp() - wifiInfo.getTimestamp()) / 1000;

                if (time > duration) {
                    wifiInfo = part;

                    EQLog.i(TAG, "Duration: " + time + " > " + duration);

                    if (wifiInfo != null && kpi != null) {
                        kpi.setWifiInfoStart(wifiInfo);
                    }

                    // No coverage change detected
                    return false;
                }
            }

            EQLog.i(TAG, "Changes detected!");
            // The KPI start is not moved here. The caller builds the KPI from it and then calls
            // activate().
            wifiInfo = part;
            return true;
        }

        wifiInfo = part;
        return false;
    }

    /**
     * @param scenarioId the scenario id
     * @return a new constructed KPI of type COVERAGE with data fetched from last KPI
     */
    public EQCoverageKpi buildKpi(long scenarioId) {
        // There is no finish step here, unlike the SIM tracker. Only the end WiFi info is set
        // before cloning.
        if (wifiInfo != null) {
            kpi.setWifiInfoEnd(wifiInfo);
        }

        // Clone current KPI
        EQCoverageKpi clone = kpi.clone();
        clone.setSessionId(scenarioId);
        clone.setScenarioId(scenarioId);

        EQLog.d(TAG, clone.toString());

        return clone;
    }
}
