package com.v3d.equalcore.internal.provider.coverage;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.kpi.base.EQCoverageKpi;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;

/**
 * Class to manage detections of coverage changes on one SIM
 * MAIN USES : Creation of the coverage KPI.
 *
 * HOW DOES IT WORK:
 * 1) Init the coverage KPI for the SIM slot, with the last radio information as start.
 * 2) Detects if changes appears.
 * 3) Build the KPI
 *
 */
public class SimCoverageTracker {

    private final String TAG = "V3D-EQ-COVERAGE-SLM";

    @NonNull
    private final SimIdentifier simIdentifier;
    @NonNull
    private final KpiProviderService dispatcher;
    private EQRadioKpiPart lastRadio;
    private boolean started = false;
    @NonNull
    private EQCoverageKpi kpi;

    /**
     * The KPI created here does not go through initSimKpi. That only happens in startKpi or
     * restartKpi, once activate() is called.
     */
    SimCoverageTracker(@NonNull SimIdentifier simIdentifier, @NonNull KpiProviderService kpiDispatch) {
        this.simIdentifier = simIdentifier;
        this.dispatcher = kpiDispatch;
        this.kpi = new EQCoverageKpi(EQServiceMode.SLM);
    }

    /**
     * The first call only starts a KPI. Later calls go through restartKpi, which also copies the
     * last radio info as the start of the new KPI.
     */
    public void activate() {
        if (!started) {
            started = true;
            startKpi();
        } else {
            restartKpi();
        }
    }

    public void restartKpi() {
        EQLog.i(TAG, "[" + simIdentifier.getSlotIndex() + "] init");

        // Start a new coverage KPI
        kpi = new EQCoverageKpi(EQServiceMode.SLM);

        // Enriching kpi
        EQKpiBuilder.getInstance().fillKpiWithSlot(kpi, System.currentTimeMillis(), System.currentTimeMillis(), 0, simIdentifier.getSlotIndex(), dispatcher);

        // We have a radio information
        if (lastRadio != null) {
            kpi.setRadioInfoStart(lastRadio);
        }
    }

    public void startKpi() {
        EQLog.i(TAG, "[" + simIdentifier.getSlotIndex() + "] start");

        // Start a new coverage KPI
        kpi = new EQCoverageKpi(EQServiceMode.SLM);

        // Enriching kpi
        EQKpiBuilder.getInstance().fillKpiWithSlot(kpi, System.currentTimeMillis(), System.currentTimeMillis(), 0, simIdentifier.getSlotIndex(), dispatcher);
    }

    /**
     * Base detects change for Radio part
     *
     * @return TRUE if a change is detected, FALSE otherwise
     */
    public boolean detectChange(EQRadioKpiPart part, int maxRssi, int minRssi, int rssiOffset, int duration, boolean outsideCoverage) {
        // Detect change on Radio info
        EQLog.v(TAG, "[" + simIdentifier.getSlotIndex() + "]" + " Detect changes from " + lastRadio + ", to " + part);
        // The first event only records a baseline and marks it as the KPI start. It never reports
        // a change. If part is null, the baseline stays null and the next call takes this branch
        // again.
        if (lastRadio == null) {
            EQLog.i(TAG, "[" + simIdentifier.getSlotIndex() + "]" + " Init the radio for the first time");
            lastRadio = part;
            if (lastRadio != null) {
                kpi.setRadioInfoStart(lastRadio);
            }

            return false;
        }

        // We are not the first event and there is no coverage on the current part
        if (!part.isUnderCoverage() && !lastRadio.isUnderCoverage()) {
            EQLog.i(TAG, "No network found");

            // No coverage found
            return false;
        }

        // We are not the first event and there is no coverage on the current part, and we own a coverage
        if (!part.isUnderCoverage() && lastRadio.isUnderCoverage()) {
            EQLog.i(TAG, "Lost network connection");

            // No coverage found
            lastRadio = part;

            // Losing coverage counts as a change only when outside-coverage reporting is enabled.
            // The KPI start is kept, so a built KPI runs from the covered state to this one.
            return outsideCoverage;
        }

        // We are not the first event and there is coverage on the current part, and we do not owned a coverage
        if (part.isUnderCoverage() && !lastRadio.isUnderCoverage()) {
            EQLog.i(TAG, "Network connection come back");

            // When coverage returns, a new baseline starts here. The KPI start moves to this part
            // and no change is reported.
            lastRadio = part;
            kpi.setRadioInfoStart(lastRadio);

            return false;
        }

        // -1 on either side means no usable RSSI. In that case the part simply replaces the
        // baseline at the end of the method.
        if (part.getRssiDbm() != -1 && lastRadio.getRssiDbm() != -1) {
            // Readings outside [minRssi, maxRssi] are dropped without replacing the baseline.
            // Example: min -110, max -50 and a reading of -40 returns false and keeps lastRadio.
            if (part.getRssiDbm() > maxRssi || part.getRssiDbm() < minRssi) {
                EQLog.i(TAG, minRssi + " > " + part.getRssiDbm() + " < " + maxRssi);

                // No coverage change detected
                return false;
            }

            // Example: a baseline of -90 and a reading of -78 give an offset of 12. That counts
            // when rssiOffset is 10 but not when it is 15. The baseline is kept, so small steps
            // add up until they reach the offset.
            int offset = Math.abs(part.getRssiDbm() - lastRadio.getRssiDbm());
            if (offset < rssiOffset) {
                EQLog.i(TAG, "Offset: " + offset + " < " + rssiOffset);

                // No coverage change detected
                return false;
            }

            // A duration of zero or less turns the time window off.
            if (duration > 0) {
                // The timestamp difference is divided by 1000 before it is compared with duration.
                // For example, parts 45000 apart give 45; with a duration of 30 the change is too
                // old, so the baseline and KPI start move and false is returned.
                long time = (part.getTimestamp() - lastRadio.getTimestamp()) / 1000;

                if (time > duration) {
                    lastRadio = part;
                    kpi.setRadioInfoStart(lastRadio);

                    EQLog.i(TAG, "Duration: " + time + " > " + duration);

                    // No coverage change detected
                    return false;
                }
            }

            EQLog.i(TAG, "[" + simIdentifier.getSlotIndex() + "], Changes detected!");
            // This is the only place a change is reported. The KPI start is not touched here; the
            // caller builds the KPI and then calls activate() to start a fresh one.
            lastRadio = part;
            return true;
        }

        lastRadio = part;
        return false;
    }

    /**
     * finishSimKpi runs on the live KPI before it is cloned. The scenario id is used as both the
     * session id and the scenario id of the returned copy.
     */
    public EQCoverageKpi buildKpi(long scenarioId) {
        EQKpiBuilder.getInstance().fillKpiEndForSlot(kpi, simIdentifier.getSlotIndex(), dispatcher);

        if (lastRadio != null) {
            kpi.setRadioInfoEnd(lastRadio);
        }

        // Clone current KPI
        EQCoverageKpi clone = kpi.clone();
        clone.setSessionId(scenarioId);
        clone.setScenarioId(scenarioId);

        EQLog.d(TAG, clone.toString() + " " + this.hashCode());

        return clone;
    }
}
